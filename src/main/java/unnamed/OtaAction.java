/*
 * Declares one shared action string constant for loading an update.
 */
package unnamed;

public interface OtaAction {
    String LOAD_UPDATE_ACTION = "ACTION_LOAD_UPDATE";
}
