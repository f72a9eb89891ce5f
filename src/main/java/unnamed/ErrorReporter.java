/*
 * A BaseJob whose exception hook passes each error, with its context, to
 * ExceptionHelpers.handleUncaught and then returns true.
 */
package unnamed;

public class ErrorReporter extends BaseJob {
    public ErrorReporter(JobContext jobContext, boolean active) {
        super(jobContext, active);
    }

    @Override
    public final boolean handleException(Throwable error) {
        ExceptionHelpers.handleUncaught(this.context, error);
        return true;
    }
}
