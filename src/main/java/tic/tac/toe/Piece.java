/*
 * Board cell states held as two flags. EMPTY also carries black = true, so isBlack, isOwn and
 * isOpposite check empty first. A player argument is true for black.
 */
package tic.tac.toe;

public enum Piece {
    EMPTY(true, true), BLACK(false, true), WHITE(false, false);
    private boolean empty, black;

    private Piece(boolean empty, boolean black) {
        this.empty = empty;
        this.black = black;
    }

    public boolean isBlack() {
        return black && !empty;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isWhite() {
        return !black && !empty;
    }

    public boolean isOpposite(boolean player) {
        return !empty && player != black;
    }

    public boolean isOwn(boolean player) {
        return !empty && player == black;
    }
}
