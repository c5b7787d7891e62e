import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

// The map in play and its script state; Instruction.game.
public final class Level {

    public Vector actors = new Vector();
    public Vector instructions = new Vector();
    public Vector activeInstructions = new Vector();
    public Actor player;
    public Actor speaker;
    public Actor targetActor;
    public Dialog dialog;
    // the dialog box's bottom edge: the bottom of the screen
    public int dialogY = GameScreen.screenHeight;
    // portrait image bytes per speaker: 0 the player, 2 to 4 the others
    public byte[][] portraits = {
        Engine.loadResource(0), null, Engine.loadResource(2), Engine.loadResource(3), Engine.loadResource(4)
    };
    // tile values row by row
    public byte[] tiles;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    // cell -> slot
    public short[] objectSlots;
    // slot positions in pixels
    public short[] slotX;
    public short[] slotY;
    public byte[] slotStates;
    public byte[] slotFlags;
    public boolean[] slotHidden;
    // script group of each id
    private short[] groups;
    public boolean moveDone;
    public int movingActorId;
    public int targetX;
    public int targetY;
    public boolean menuEnabled;
    public boolean cameraLocked;
    public int battleMode;
    public int battleTimer;
    public int timerMinutes;
    public int timerSeconds;
    public int elapsedMinutes;
    public int elapsedSeconds;
    public int state;
    public String pendingText;
    public int pendingTextPos;
    // the tile rectangle that the view keeps to
    public int viewX;
    public int viewY;
    public int viewWidth;
    public int viewHeight;

    /**
     * Reads /mapId.map in place of the map before. Layout: tile width and height, map width and
     * height (bytes), the tiles; a slot count (byte) and per slot x, y (shorts), state and flags
     * (bytes); a cell count (short) and each cell's slot (short); an actor count (byte) and per
     * actor kind, slot and behavior (bytes); a group count (byte) and each id's group (short); a
     * record count (short) and per record a group id (short), a length (byte) and an instruction's
     * bytes. Records act while they are read, which is how a map sets itself up. Kind 0 is the
     * player, put at (x, y) once the records are read.
     */
    public void changeMap(int mapId, int x, int y, int anchor) {
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(Engine.loadFile("/" + mapId + ".map")));
            tileWidth = in.read();
            tileHeight = in.read();
            mapWidth = in.read();
            mapHeight = in.read();
            tiles = new byte[mapWidth * mapHeight];
            in.readFully(tiles);
            int n = in.read();
            slotX = new short[n];
            slotY = new short[n];
            slotStates = new byte[n];
            slotFlags = new byte[n];
            slotHidden = new boolean[n];
            for (int i = 0; i < n; i++) {
                slotX[i] = in.readShort();
                slotY[i] = in.readShort();
                slotStates[i] = in.readByte();
                slotFlags[i] = in.readByte();
            }
            objectSlots = new short[in.readShort()];
            for (int i = 0; i < objectSlots.length; i++) objectSlots[i] = in.readShort();
            actors = new Vector();
            for (int i = in.read(); i > 0; i--) {
                Actor a = new Actor();
                a.kind = in.read();
                a.slot = in.read();
                a.behavior = in.read();
                a.reset(true);
                actors.addElement(a);
                if (a.kind == 0) player = a;
            }
            groups = new short[in.read()];
            for (int i = 0; i < groups.length; i++) groups[i] = in.readShort();
            instructions = new Vector();
            activeInstructions = new Vector();
            for (int i = in.readShort(); i > 0; i--) {
                int groupId = in.readShort();
                byte[] data = new byte[in.read()];
                in.readFully(data);
                Instruction ins = new Instruction(data, mapId);
                ins.groupId = groupId;
                instructions.addElement(ins);
            }
            in.close();
        } catch (IOException e) {
        }
        player.setPosition(x, y, anchor);
        Engine.markDirty(-1);
    }

    // Moves the actor of kind movingActorId to (targetX, targetY), or to targetActor when both
    // are -1. Moves are only started at once.
    public void startMove(int speed, boolean instant) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.kind == movingActorId) {
                if (targetX == -1 && targetY == -1) a.setPosition(targetActor.x, targetActor.y, 0);
                else a.setPosition(targetX, targetY, 0);
                break;
            }
        }
        moveDone = true;
    }

    public void setViewBounds(int x, int y, int w, int h) {
        viewX = x;
        viewY = y;
        viewWidth = w;
        viewHeight = h;
    }

    // An actor's visibility is its slot's hidden flag already, so only the flags are copied.
    public void refreshSlot(int slot) {
        for (int i = 0; i < actors.size(); i++) {
            Actor a = (Actor) actors.elementAt(i);
            if (a.slot == slot) a.flags = slotFlags[slot];
        }
    }

    public int groupOf(int id) {
        return groups[id];
    }

}
