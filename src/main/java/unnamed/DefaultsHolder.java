/*
 * Gives every implementing type the shared Defaults instance as a constant.
 */
package unnamed;

public interface DefaultsHolder {
    public static final Defaults DEFAULTS = Defaults.INSTANCE;
}
