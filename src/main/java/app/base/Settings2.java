/*
 * Read-only view of configuration: a name and source path, plus three groups. Detail holds the
 * reporting endpoint, API key and trust flag. Lists holds hashes, package names and stores.
 * Counters holds the reaction levels.
 */
package app.base;

public interface Settings2 {
    String getConfigName();

    String getSourcePath();


    Detail getDetail();

    Lists getLists();

    Counters getReactions();

    interface Detail {
        String getApiKey();

        boolean isTrusted();

        String getEndpoint();

        boolean hasEndpoint();
    }

    interface Lists {
        String[] getHashes();

        String[] getPackageNames();

        String[] getStores();
    }

    /**
     * Each reaction getter returns a nullable Integer, so callers must handle null.
     */
    interface Counters {
        Integer getDebuggerReaction();

        Integer getDeviceLockReaction();

        Integer getHookReaction();

        Integer getStoreReaction();

        Integer getDeviceBindingReaction();

        Integer getRootReaction();

        Integer getSignatureReaction();

        Integer getTamperReaction();
    }
}
