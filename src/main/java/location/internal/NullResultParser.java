package location.internal;

/**
 * Continuation that discards the task result and always yields null.
 */
final class NullResultParser implements tasks.TaskContinuation {
    static final NullResultParser INSTANCE = new NullResultParser();

    private NullResultParser() {
    }

    @Override
    public final Object then(tasks.Task task) {
        api.ApiDescriptor descriptor = LocationConstants.API;
        return null;
    }
}
