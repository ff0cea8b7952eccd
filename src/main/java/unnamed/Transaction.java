/*
 * Abstract contract for adding fragments and committing them, returning an int.
 */
package unnamed;

public abstract class Transaction {

    public abstract Transaction add(BaseFragment fragment);

    public abstract int commit();

}
