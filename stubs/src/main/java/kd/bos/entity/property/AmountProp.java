// Stand-in for the platform's kd.bos API: field kind.
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {
}
