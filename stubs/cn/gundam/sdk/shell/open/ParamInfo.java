/*
 * Stand-in for the UC game SDK's game parameters (cn.gundam.sdk.shell.open.ParamInfo) passed to
 * initSdk under "gameParams".
 */
package cn.gundam.sdk.shell.open;

public class ParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
