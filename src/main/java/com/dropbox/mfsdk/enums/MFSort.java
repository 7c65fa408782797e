package com.dropbox.mfsdk.enums;

/**
 * Order of the game data pages that getGameData asks for.
 */
public enum MFSort {
    asc, desc
}
