package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.permission.rom.RomUtils;

/**
 * Base for vendor push kits. The RomType from getTypeByRom is what the register and turnOn/turnOff
 * calls receive.
 */
public abstract class MXPushBaseKit {

    public enum RomType {
        HUAWEI, XIAOMI, OPPO, VIVO, HONOR
    }

    /**
     * Checks run in order and the first match wins. OnePlus counts as OPPO. Returns null when no
     * listed ROM matches.
     */
    public RomType getTypeByRom(Context context) {
        if (RomUtils.isHuaWei()) {
            return RomType.HUAWEI;
        } else if (RomUtils.checkIsMiuiRom()) {
            return RomType.XIAOMI;
        } else if (RomUtils.checkIsOppoRom() || RomUtils.isOnePlus()) {
            return RomType.OPPO;
        } else if (RomUtils.isVIVO()) {
            return RomType.VIVO;
        } else if (RomUtils.isHonor()) {
            return RomType.HONOR;
        }
        return null;
    }


    public abstract void registerDeviceToServer(Context context, RomType type);

    public abstract void unregisterDeviceToServer(Context context);

    public abstract void turnOnPush(Context context, RomType type);

    public abstract void turnOffPush(Context context, RomType type);
}
