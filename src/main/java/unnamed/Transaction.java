package unnamed;

public abstract class Transaction {

    /**
     * Returns a Transaction so calls can be chained.
     */
    public abstract Transaction addFragment(BaseFragment fragment);

    public abstract int getId();

}
