/*
 * Runs the command-line start on the example data file and checks the text reports it returns. One
 * test runs the freeze operation twice on one account, and the other runs a service action that
 * imports a financial institution from a second example file.
 */
package kd.tmc.am.business;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import devkit.DataFile;
import devkit.Start;

/** The README's start on its example data file. */
class StartTest {

    @Test
    void freezingTheExampleAccountTwice() throws Exception {
        DataFile.load("examples/data.json");
        String first = Start.run("examples/data.json", "op", "am_accountbank", "freeze", "1");
        assertTrue(first.contains("changed am_accountbank#1: acctstatus: normal -> freeze;"), first);
        // This run expects the message that only accounts in normal status can be frozen, because
        // the first run reported that account 1 moved from normal to freeze.
        String second = Start.run("examples/data.json", "op", "am_accountbank", "freeze", "1");
        assertTrue(second.contains("success=false") && second.contains("只有正常状态的账户才能冻结"), second);
    }

    @Test
    void theServiceActionImportsTheExampleFinancialInstitution() throws Exception {
        DataFile.load("examples/data.json");
        String report = Start.run("examples/data.json", "service", "transFinOrgDataFromEas", "examples/finorg.json");
        assertTrue(report.contains("result: {\"INSERT\":300}") && report.contains("created bd_finorginfo#300"), report);
    }
}
