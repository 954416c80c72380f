// Stand-in for the Umeng share SDK's ShareBoardConfig: the share board's settings, left at their defaults.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
}
