package app.base;

public interface Settings2 {
    String getSessionId();

    String getSource();


    Detail getDetail();

    Lists getLists();

    Counters getReactions();

    interface Detail {
        String getMessage();

        boolean isTrusted();

        String getSubject();

        boolean isValid();
    }

    interface Lists {
        String[] getHashes();

        String[] getNames();

        String[] getTags();
    }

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
