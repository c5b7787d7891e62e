// A character or object of the map, standing on one of its slots.
public final class Actor {

    public int kind;
    public int slot;
    public int behavior;
    public int[] attributes = new int[15];
    public int flags;
    public int direction;
    public int walkStep;
    public int walkFrame;
    // position in pixels
    public int x;
    public int y;

    public void setPosition(int x, int y, int anchor) {
        this.x = x;
        this.y = y;
    }

    // The actor's visibility is its slot's hidden flag.
    public void hide() {
        Instruction.game.slotHidden[slot] = true;
    }

    public void show() {
        Instruction.game.slotHidden[slot] = false;
    }

    // back to the slot's position, with the walk started anew
    public void reset(boolean full) {
        setPosition(Instruction.game.slotX[slot], Instruction.game.slotY[slot], 0);
        walkStep = 0;
        walkFrame = 0;
    }

}
