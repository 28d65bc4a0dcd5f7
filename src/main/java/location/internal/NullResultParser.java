/*
 * Continuation shared through INSTANCE that ignores the finished task and always returns null, so
 * any task it is chained onto yields a null result.
 */
package location.internal;

final class NullResultParser implements com.google.android.gms.tasks.Continuation {
    static final NullResultParser INSTANCE = new NullResultParser();

    private NullResultParser() {
    }

    @Override
    public final Object then(com.google.android.gms.tasks.Task task) {
        com.google.android.gms.common.api.Api descriptor = com.google.android.gms.internal.location.zzbp.zzb;
        return null;
    }
}
