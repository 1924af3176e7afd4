/*
 * Picks the app locale from the device's preferred language and applies it to a context's
 * resources. getSysPreferredLocale builds a "language-COUNTRY" string. getLanguageSetting runs the
 * is... substring tests on it in a fixed order, getLanguageLocale maps the resulting Language code
 * to a Locale, and setAppLanguage writes that Locale into the resource configuration. Callers
 * reach one shared instance through getInstance.
 */
package com.tortetec.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.util.DisplayMetrics;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.pelveren.android.base.logger.Logger;

import java.util.Locale;

public class MultiLanguageUtil {

  /**
   * volatile makes the fully built instance visible to other threads in the double-checked lock of
   * getInstance.
   */
  private volatile static MultiLanguageUtil instance;
  private final String TAG = "MultiLanguageUtil";

  public static MultiLanguageUtil getInstance() {
    if (instance == null) {
      synchronized (MultiLanguageUtil.class) {
        if (instance == null) {
          instance = new MultiLanguageUtil();
        }
      }
    }
    return instance;
  }

  /**
   * Set app language.
   */
  public void setAppLanguage(Context context) {
    Locale locale = getLanguageLocale();
    Resources resources = context.getResources();
    DisplayMetrics metrics = resources.getDisplayMetrics();
    Configuration config = resources.getConfiguration();

    // From API 24 the locale list is set as well as the primary locale. On both paths
    // updateConfiguration then changes these Resources in place, so later lookups through them use
    // the new language.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      config.setLocale(locale);
      config.setLocales(new LocaleList(locale));
      context.createConfigurationContext(config);
    } else {
      config.setLocale(locale);
    }
    resources.updateConfiguration(config, metrics);
  }


  public int getLanguageSetting() {
    // The FOLLOW_SYSTEM start value is always replaced, because the final else picks ENGLISH. The
    // order settles overlaps: zh-SG matches the simplified test first and so never reaches the
    // traditional test.
    int currentLanguageSetting = Language.FOLLOW_SYSTEM;
    if (isSimplifiedChinese()) {
      currentLanguageSetting = Language.SIMPLIFIED_CHINESE;
    } else if (isTraditionalChinese()) {
      currentLanguageSetting = Language.TRADITIONAL_CHINESE;
    } else if (isRussian()) {
      currentLanguageSetting = Language.RUSSIAN;
    } else if (isJapanese()) {
      currentLanguageSetting = Language.JAPANESE;
    } else if (isGermany()) {
      currentLanguageSetting = Language.GERMANY;
    } else {
      currentLanguageSetting = Language.ENGLISH;
    }
    return currentLanguageSetting;
  }

  private boolean isGermany(){
    String locale = getSysPreferredLocale();
    if (locale == null) return false;
    // This is a substring test on the "language-COUNTRY" string, so "de-DE" matches.
    if (locale.contains("de")) {
      return true;
    }
    return false;
  }

  public Locale getLanguageLocale() {
    // This default is kept only for a setting that no case lists, such as FOLLOW_SYSTEM.
    Locale locale = Locale.SIMPLIFIED_CHINESE;
    switch (getLanguageSetting()) {
      case Language.ENGLISH:
        locale = Locale.ENGLISH;
        break;
      case Language.SIMPLIFIED_CHINESE:
        locale = Locale.SIMPLIFIED_CHINESE;
        break;
      case Language.TRADITIONAL_CHINESE:
        locale = Locale.TRADITIONAL_CHINESE;
        break;
      case Language.RUSSIAN:
        locale = new Locale("ru", "RU");
        break;
      case Language.JAPANESE:
        locale = Locale.JAPAN;
        break;
      case Language.GERMANY:
        locale = Locale.GERMANY;
        break;
    }
    return locale;
  }

  /**
   * Reads the system-wide Resources rather than an app context's, so setAppLanguage does not
   * change what this reports.
   */
  public LocaleListCompat getSystemLanguage() {
    return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
  }

  /**
   * On API 24 and later the first entry of the default LocaleList is used. The result joins
   * language and country with a dash, for example "zh-TW", or "en-" when the country is empty.
   */
  public String getSysPreferredLocale() {
    Locale locale;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = LocaleList.getDefault().get(0);
    } else {
      locale = Locale.getDefault();
    }
    return locale.getLanguage() + "-" + locale.getCountry();
  }

  public boolean isSimplifiedChinese() {
    String locale = getSysPreferredLocale();
    if (locale == null) return false;
    if (locale.contains("Hans") || locale.contains("zh-CN") || locale.contains("zh-SG")) {
      return true;
    }
    return false;
  }

  private boolean isTraditionalChinese() {
    String locale = getSysPreferredLocale();
    if (locale == null) return false;
    Logger.t(TAG).d("util_locale: %s" + locale);
    if (locale.contains("Hant")
            || locale.contains("zh-HK")
            || locale.contains("zh-MO")
            || locale.contains("zh-TW")
            || locale.contains("zh-SG")) {
      return true;
    }
    return false;
  }

  private boolean isRussian() {
    String locale = getSysPreferredLocale();
    if (locale == null) return false;
    Logger.t(TAG).d("util_locale: %s" + locale);
    if (locale.contains("ru")) {
      return true;
    }
    return false;
  }

  private boolean isJapanese() {
    String locale = getSysPreferredLocale();
    if (locale == null) return false;
    Logger.t(TAG).d("util_locale: %s" + locale);
    if (locale.contains("ja")) {
      return true;
    }
    return false;
  }

  /**
   * These are the codes returned by getLanguageSetting and switched on in getLanguageLocale.
   */
  public interface Language {

    int FOLLOW_SYSTEM = 0;
    int ENGLISH = 1;
    int SIMPLIFIED_CHINESE = 2;
    int TRADITIONAL_CHINESE = 3;
    int RUSSIAN = 4;
    int JAPANESE = 5;
    int GERMANY = 6;
  }
}
