// Stand-in for the platform's kd.bos API: level of an operation message.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning
}
