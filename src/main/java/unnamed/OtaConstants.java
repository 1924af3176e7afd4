/*
 * Shared constants: the suffixes are appended to a firmware key prefix to form preference keys,
 * and BIN_DIR starts firmware paths.
 */
package unnamed;

import java.io.File;

public interface OtaConstants {
    int MAX_LENGTH = 15;
    String EMPTY_STRING = "";
    String NAME_SUFFIX = "_name";
    String MD5_SUFFIX = "_md5";
    String VERSION_SUFFIX = "_version";
    String DETAIL_ZH_SUFFIX = "_detail_zh";
    String DETAIL_TW_SUFFIX = "_detail_tw";
    String DETAIL_EN_SUFFIX = "_detail_en";
    String BIN_DIR = "Bin" + File.separator;

    int RETRY_COUNT = 3;
}
