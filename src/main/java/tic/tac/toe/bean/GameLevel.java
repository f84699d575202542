/*
 * Fixed list of stages. Each stage holds a board size, a piece size and a level value that are
 * passed to the board view, plus a name. winTimes and isLock are mutable fields on shared
 * constants, so a change made by one screen is seen by every other user in the process.
 * WarFragment stores winTimes in preferences under getName() and unlocks a stage by clearing its
 * isLock.
 */
package tic.tac.toe.bean;

public enum GameLevel {
    Board3_Piece3_E(3, 3, 0, "board3_piece3_easy"),
    Board4_Piece4_E(4, 4, 0, "board4_piece4_easy"),
    Board5_Piece4_E(5, 4, 0, "board5_piece4_easy"),
    Board6_Piece4_E(6, 4, 0, "board6_piece4_easy"),

    Board3_Piece3_M(3, 3, 1, "board3_piece3_medium"),
    Board5_Piece4_M(5, 4, 1, "board5_piece4_medium"),
    Board9_Piece5_H(9, 5, 2, "board9_piece5_medium"),

    Board5_Piece4_H(5, 4, 2, "board5_piece4_hard"),
    Board8_Piece5_H(8, 5, 2, "board8_piece5_hard"),
    Board7_Piece5_H(7, 5, 2, "board7_piece5_hard"),
    Board3_Piece3_H(3, 3, 2, "board3_piece3_hard"),
    Board4_Piece4_H(4, 4, 2, "board4_piece4_hard"),
    ;

    private int boardSize;
    private int pieceSize;
    private int level;
    private int winTimes;
    private String name;
    private boolean isLock;

    private GameLevel(int boardSize, int pieceSize, int level, String name) {
        this.boardSize = boardSize;
        this.pieceSize = pieceSize;
        this.level = level;
        this.name = name;
    }

    public int getBoardSize() {
        return boardSize;
    }

    public int getPieceSize() {
        return pieceSize;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getWinTimes() {
        return winTimes;
    }

    public void setWinTimes(int winTimes) {
        this.winTimes = winTimes;
    }

    public boolean isLock() {
        return isLock;
    }

    public void setLock(boolean lock) {
        isLock = lock;
    }
}
