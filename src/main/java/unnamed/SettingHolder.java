/*
 * Immutable wrapper holding a single setting string.
 */
package unnamed;

public final class SettingHolder {

    public final String value;

    public SettingHolder(String value) {
        this.value = value;
    }

}
