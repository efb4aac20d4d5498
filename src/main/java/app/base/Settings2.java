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
        Integer getStatusCode();

        Integer getCode();

        Integer getTag();

        Integer getSessionId();

        Integer getKeyName();

        Integer getApiLevel();

        Integer getLists();

        Integer getTamperCount();
    }
}
