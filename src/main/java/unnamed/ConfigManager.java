/*
 * Answers configuration and licence questions for the account that MXCacheManager currently holds,
 * reading that network's config entries or the account's licensed module map on each call. Every
 * lookup goes through getValue or isModuleEnabled, and the typed readers turn missing or
 * unreadable values into false or 0.
 */
package unnamed;

import com.welbefen.kit.internal.common.bean.NetWorkProject;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;

import java.util.HashMap;

/**
 * Reads the current account's product configuration (the network's cfg_key/cfg_value entries)
 * and its licensed modules. A key or module that is not there reads as off, 0 or unlicensed.
 */
public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    private String getValue(String key) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        // With no signed-in user or no current identity there is no network to read from, so every
        // key reads as absent.
        if (account == null || account.getCurrentIdentity() == null) {
            return null;
        }
        NetWorkProject project = MXCacheManager.getInstance().getNetWorkProject(account.getAccount_id(),
                account.getCurrentIdentity().getNetwork_id(), key);
        return project == null ? null : project.getCfg_value();
    }

    public boolean getBoolean(String key) {
        String value = getValue(key);
        // Only "true" in any letter case, or "1", after trimming, counts as on; "yes" or "2" read
        // as false.
        return value != null && ("true".equalsIgnoreCase(value.trim()) || "1".equals(value.trim()));
    }

    public int getInt(String key) {
        String value = getValue(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            // Non-numeric text such as "1.5" or "abc" reads as 0, the same as a missing key.
            return 0;
        }
    }

    public boolean isEnabled(String key) {
        return getBoolean(key);
    }

    public boolean isValidKey(String key) {
        return getBoolean(key);
    }

    /** Whether the current account's licence holds the module. */
    public boolean isModuleEnabled(String module) {
        UserAccount account = MXCacheManager.getInstance().getCurrentUser();
        if (account == null) {
            return false;
        }
        HashMap<String, Boolean> modules = MXCacheManager.getInstance().getLicensedModules(account.getAccount_id());
        if (modules == null) {
            return false;
        }
        Boolean flag = modules.get(module);
        // A module missing from the map, or mapped to null, counts as unlicensed.
        return flag != null && flag;
    }

    public boolean checkLicense(String code) {
        return isModuleEnabled(code);
    }
}
