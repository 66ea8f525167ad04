package com.mellelia.jackpot;

/**
 * Why the game should explain a denied permission: Normal before asking once more, OpenSettings
 * when "don't ask again" was chosen and only the settings screen can grant it.
 */
public enum PermissionExplainType {
    Normal,
    OpenSettings
}
