package app.base;

public interface Settings2 {
    String getSessionId();

    String getSource();


    Detail getDetail();

    Lists getLists();

    Counters getCounters();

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
        Integer getDebugCount();

        Integer getErrorCount();

        Integer getHookCount();

        Integer getEmulatorCount();

        Integer getNetworkCount();

        Integer getOverlayCount();

        Integer getRootCount();

        Integer getSignatureCount();

        Integer getTamperCount();

        Integer getLevelStart();

        Integer getTimeCount();
    }
}
