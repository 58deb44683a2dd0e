/*
 * Stand-in for the host platform's kinds of bill operation that link tracking reacts to, each
 * with its number.
 */
package kd.bos.service.botp.track;

public enum BFTrackerOpType {
    Unknown(0), Save(1), Draft(2), Audit(3), UnAudit(4), Delete(5), Cancel(6), UnCancel(7);

    private final int value;

    BFTrackerOpType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
