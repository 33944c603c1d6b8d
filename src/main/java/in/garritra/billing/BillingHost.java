package in.garritra.billing;

/**
 * What the purchase dialog and its row delegates need from the screen that shows it: the billing
 * manager that runs purchases, and which subscriptions are already owned.
 */
public interface BillingHost {

    /**
     * Every delegate's purchase goes through this manager.
     */
    BillingHelper getBillingManager();

    /**
     * Read on each row bind to disable the owned plan's button.
     */
    boolean isMonthlySubscribed();

    boolean isWeeklySubscribed();
}
