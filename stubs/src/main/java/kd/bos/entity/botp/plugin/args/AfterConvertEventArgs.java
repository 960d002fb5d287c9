// Stand-in for the platform's kd.bos API: arguments of afterConvert (the generated target bills).
package kd.bos.entity.botp.plugin.args;

import kd.bos.entity.ExtendedDataEntitySet;

public class AfterConvertEventArgs {
    private final ExtendedDataEntitySet targets;

    public AfterConvertEventArgs(ExtendedDataEntitySet targets) {
        this.targets = targets;
    }

    public ExtendedDataEntitySet getTargetExtDataEntitySet() {
        return targets;
    }
}
