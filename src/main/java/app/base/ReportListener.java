package app.base;

/**
 * Callback that receives the outcome code of a report and supplies the reactions to use.
 */
public interface ReportListener {
    /**
     * @param response response code
     * @param reason   optional reason text
     */
    void report(Integer response, String reason);

    Settings2.Counters getReactions();
}
