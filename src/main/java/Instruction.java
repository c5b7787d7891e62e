/*
 * Decodes one scripted instruction from a byte array. The first byte is the opcode; it indexes two
 * size tables that decide whether ints and flags are allocated, and then the switch reads that
 * opcode's operands. Most opcodes act on the static Level right away while being read and set
 * nextState to 1 or 2. Opcodes 0 and 5 only store their operands in ints, flags or shorts. The
 * static game field must be assigned before any instruction is built. Any exception while reading,
 * such as short data or an opcode past the tables, is swallowed and leaves the fields partly
 * filled.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

// A single scripted event read from level data. Its opcode selects what it
// does to the level, the player or the other actors.
public final class Instruction {

    public int opcode;
    public int[] ints;
    public boolean[] flags;
    public short[][] shorts;
    // compared with Level.groupOf() by opcode 21
    public int groupId;
    // set to 1 or 2 by some opcodes while they are read
    public int nextState;
    public int layer;
    // length of the ints / flags arrays for each opcode
    private byte[] intArraySizes;
    private byte[] boolArraySizes;
    /**
     * Shared by every instruction and dereferenced by most opcodes during construction, so it must
     * point at the current level first.
     */
    public static Level game;
    public byte[][] frames;


    public Instruction(byte[] data, int layerIndex) {
        // Nothing in the constructor changes this, so it stays -1 unless set from outside. It is
        // the value opcode 21 matches against.
        groupId = -1;
        // Only opcodes 0, 5 and 6 get an ints array (5, 1 and 1 entries), and only 0 and 5 get
        // flags. Every other opcode leaves both null.
        intArraySizes = new byte[]{
                        5,
                        0,
                        0,
                        0,
                        0,
                        1,
                        1,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0,
                        0
        };
        boolArraySizes = new byte[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        layer = layerIndex;
        try {
            DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
            // On empty data read() gives -1, which fails the table lookup below and ends in the
            // catch block.
            opcode = stream.read();


            if (intArraySizes[opcode] > 0) ints = new int[intArraySizes[opcode]];
            if (boolArraySizes[opcode] > 0) flags = new boolean[boolArraySizes[opcode]];

            switch (opcode) {
                case 0:
                    // The first byte picks the form. Form 0 reads four shorts; form 1 reads an
                    // unsigned byte, a short and a boolean into flags[0]. Form 2 reads a count and
                    // that many shorts into shorts[0], while shorts[1] gets the same length but
                    // stays zero. Any other value reads nothing more.
                    ints[0] = stream.readByte();
                    if (ints[0] == 0) {
                        ints[1] = stream.readShort();
                        ints[2] = stream.readShort();
                        ints[3] = stream.readShort();
                        ints[4] = stream.readShort();
                    } else if (ints[0] == 1) {
                        ints[1] = stream.read();
                        ints[2] = stream.readShort();
                        flags[0] = stream.readBoolean();
                    } else if (ints[0] == 2) {
                        shorts = new short[2][];
                        int size = stream.read();
                        shorts[0] = new short[size];
                        shorts[1] = new short[size];
                        for (int i = 0; i < size; i++) shorts[0][i] = stream.readShort();
                    }
                    break;
                case 1: { // start moving an actor towards a target
                    boolean keepActorId = false;

                    boolean teleport = false;

                    game.moveDone = false;

                    // When the boolean is false a new actor id is read. When it is true no short
                    // follows and the previous movingActorId is kept.
                    if (!(keepActorId = stream.readBoolean())) game.movingActorId = stream.readShort();

                    // A false teleport flag gives nextState 2, which the keepActorId branch below
                    // overrides with 1.
                    if (!(teleport = stream.readBoolean())) nextState = 2;


                    int targetType = stream.read();
                    // Target type 0 gives coordinates. Type 1 picks the first actor of the given
                    // kind and sets the coordinates to -1 to mark an actor target; if none
                    // matches, nothing changes. Type 2 maps the short through objectSlots and
                    // takes that slot's stored position.
                    if (targetType == 0) {
                        game.targetX = stream.readShort();
                        game.targetY = stream.readShort();
                    } else if (targetType == 1) {
                        int actorId = stream.read();
                        int size = game.actors.size();
                        for (int i = 0; i < size; i++) {
                            Actor a = (Actor) game.actors.elementAt(i);
                            if (a.kind == actorId) {
                                game.targetX = -1;
                                game.targetY = -1;
                                game.targetActor = a;
                                break;
                            }
                        }
                    } else if (targetType == 2) {
                        short target = stream.readShort();
                        target = game.objectSlots[target];
                        game.targetX = game.slotX[target];
                        game.targetY = game.slotY[target];
                    }

                    // With keepActorId the move is started now instead of waiting, and the
                    // instruction reports nextState 1.
                    if (keepActorId) {
                        game.startMove(0, true);
                        nextState = 1;
                    }
                    break;
                }

                case 2: { // show a dialog with text content
                    byte portrait = stream.readByte();
                    String text = Engine.getText(stream.readShort());
                    byte[] portraitData = null;
                    if (portrait != -1) portraitData = game.portraits[portrait];
                    // The dialog is the taller of a fifth of the screen height and two text lines
                    // plus margins. For example, on a 176-pixel screen that is 35 or
                    // 2·heights[3]+marginTop+marginBottom, whichever is larger. Portrait 0 aligns
                    // left and all others right. Portrait -1 has no portrait data.
                    game.dialog = Dialog.create(text, portraitData, GameScreen.screenWidth, Math.max(GameScreen.screenHeight/5, TextMetrics.heights[3]*2 + Dialog.marginTop + Dialog.marginBottom), portrait == 0 ? Graphics.LEFT : Graphics.RIGHT, 14, false, false);
                    // The dialog is anchored by its bottom edge at game.dialogY.
                    game.dialog.setPosition(0, game.dialogY, Graphics.BOTTOM);

                    // pick the actor the dialog belongs to
                    switch (portrait) {
                        case 0:
                            game.speaker = game.player;
                            break;
                        case 2:
                            game.speaker = findByKind(28);
                            break;
                        case 3:
                            game.speaker = findByKind(18);
                            break;
                        case 4:
                            game.speaker = findByKind(35);
                            break;
                        // With no portrait, the speaker is the first kind-16 actor whose
                        // attributes[1] is not negative. Portrait 1 and other unlisted values
                        // leave the speaker unchanged, and findByKind can set it to null.
                        case -1:
                            int size = game.actors.size();
                            for (int i = 0; i < size; i++) {
                                Actor a = (Actor) game.actors.elementAt(i);
                                if (a.kind == 16 && a.attributes[1] >= 0) {
                                    game.speaker = a;
                                    break;
                                }
                            }
                            break;
                    }

                    break;
                }

                case 3: { // player movement
                    boolean teleport = stream.readBoolean();
                    short x = stream.readShort();
                    short y = stream.readShort();
                    // Masking with 255 reads the direction as unsigned, 0 to 255.
                    int direction = stream.readByte() & 255;
                    boolean keepActorId = stream.readBoolean();
                    if (teleport) {
                        // Tile coordinates become pixels at the bottom of the tile row. For
                        // example, tile (3,4) with 16×16 tiles gives (48, 80).
                        game.player.setPosition(x * game.tileWidth, (y + 1) * game.tileHeight, 0);
                        game.player.direction = direction;
                        game.player.walkStep = 0;
                        game.player.walkFrame = 0;
                        nextState = 1;
                    } else {
                        // A walk stores the target tile in attributes 12 and 13 and clears bit 0
                        // of flags (-2 is ~1). nextState stays 0 unless keepActorId asks for 2.
                        game.player.attributes[12] = x;
                        game.player.attributes[13] = y;
                        game.player.flags = game.player.flags & -2;
                        if (keepActorId) nextState = 2;
                    }

                    break;
                }

                case 4: { // toggle menu button availability
                    // Modes 0 and 1 switch the menu and mode 2 sets bit 32 of attributes[14].
                    // Other values change nothing, but every mode marks area 16 dirty and
                    // finishes.
                    int mode = stream.readByte() & 255;
                    if (mode == 0) game.menuEnabled = false;
                    else if (mode == 1) game.menuEnabled = true;
                    else if (mode == 2) game.player.attributes[14] |= 32;
                    Engine.markDirty(16);
                    nextState = 1;
                    break;
                }
                case 5:
                    flags[0] = stream.readBoolean();
                    ints[0] = stream.readShort();
                    break;
                case 6: {
                    boolean keepActorId = stream.readBoolean();
                    short timer = stream.readShort();
                    ints[0] = timer;
                    game.timerMinutes = stream.read();
                    game.timerSeconds = stream.read();
                    // With a nonzero time, a timer of -1 finishes at once, otherwise nextState
                    // becomes 2 unless keepActorId is set, which leaves it 0. A zero time clears
                    // the elapsed counters and finishes.
                    if (game.timerMinutes != 0 || game.timerSeconds != 0) {
                        if (timer == -1) nextState = 1;
                        else if (!keepActorId) nextState = 2;
                    } else {
                        game.elapsedMinutes = 0;
                        game.elapsedSeconds = 0;
                        nextState = 1;
                    }

                    break;
                }
                case 7: { // queue a text, or reset the counters and switch state on -1
                    short dialogIndex = stream.readShort();
                    if (dialogIndex == -1) {
                        Engine.frameCounter = 0;
                        Engine.stateTime = 0;
                        game.state = 3;
                        nextState = 1;
                    } else {
                        game.pendingText = Engine.getText(dialogIndex);
                        game.pendingTextPos = 0;
                    }
                    break;
                }
                case 8: // hide an object
                case 16: { // show an object
                    short cell = stream.readShort();
                    // Slots whose state is 2 are skipped, though the instruction still finishes.
                    // When an actor sits in the slot it is hidden or shown; otherwise only the
                    // slot's hidden flag changes.
                    if (game.slotStates[game.objectSlots[cell]] != 2) {
                        Actor a = findByCell(cell);
                        if (opcode == 8) {
                            if (a == null) game.slotHidden[game.objectSlots[cell]] = true;
                            else a.hide();

                        } else {
                            if (a == null) game.slotHidden[game.objectSlots[cell]] = false;
                            else a.show();
                        }
                    }
                    nextState = 1;
                    break;
                }
                case 9: {
                    int mapId = stream.readByte() & 255;
                    short x = stream.readShort();
                    short y = stream.readShort();
                    // y is snapped to the bottom of its tile row. For example, y=37 with
                    // tileHeight 16 becomes (2+1)·16=48; x is passed unchanged.
                    game.changeMap(mapId, x, (y / game.tileHeight + 1) * game.tileHeight, Graphics.BOTTOM | Graphics.HCENTER);
                    nextState = 1;
                    break;
                }

                case 10: { // set map tile
                    byte value = stream.readByte();
                    short x = stream.readShort();
                    short y = stream.readShort();
                    // Tiles are stored row by row, so tile (x,y) sits at y·mapWidth+x. The value
                    // byte is stored as read.
                    game.tiles[y * game.mapWidth + x] = value;
                    nextState = 1;
                    break;
                }
                case 11:
                    // Opcodes 11 and 12 leave nextState at 0.
                    game.battleMode = 1;
                    game.battleTimer = 0;
                    break;
                case 12:
                    game.battleMode = 0;
                    game.battleTimer = 0;
                    break;
                case 13:
                    game.cameraLocked = true;
                    nextState = 1;
                    break;
                case 14:
                    game.cameraLocked = false;
                    nextState = 1;
                    break;
                case 15: {
                    int size = game.actors.size();
                    for (int i = 0; i < size; i++) {
                        Actor a = (Actor) game.actors.elementAt(i);
                        // Only actors with behavior 3 or 4 are reset.
                        if (a.behavior == 3 || a.behavior == 4) a.reset(true);
                    }
                    nextState = 1;
                    break;
                }
                case 17: {
                    boolean battleTarget = stream.readBoolean();
                    short textIndex = stream.readShort();
                    game.pendingText = Engine.getText(textIndex);
                    game.pendingTextPos = 0;
                    // When the text belongs to a battle target, nextState stays 0; otherwise the
                    // instruction finishes at once.
                    if (!battleTarget) nextState = 1;
                    break;
                }
                case 18: { // -1 for the far edge means the last column / row of the map
                    short x = stream.readShort();
                    short y = stream.readShort();
                    int tw = stream.readShort();
                    if (tw == -1) tw = game.mapWidth - 1;
                    int th = stream.readShort();
                    if (th == -1) th = game.mapHeight - 1;
                    // The far edge is inclusive, so one is added. With mapWidth 20 and tw = -1, tw
                    // becomes 19 and 20 is passed.
                    game.setViewBounds(x, y, tw + 1, th + 1);
                    this.nextState = 1;
                    break;
                }
                case 19: {
                    byte isSolid = stream.readByte();
                    short cell = stream.readShort();
                    // The byte is stored directly as the slot's flag and the slot is unhidden. An
                    // actor in that slot is reset and the slot refreshed.
                    int targetCell = game.objectSlots[cell];
                    game.slotFlags[targetCell] = isSolid;
                    game.slotHidden[targetCell] = false;
                    Actor a = findByCell(cell);
                    if (a != null) {
                        a.reset(true);
                        game.refreshSlot(game.objectSlots[cell]);
                    }
                    nextState = 1;
                    break;
                }
                case 20: {
                    short startX = stream.readShort();
                    short startY = stream.readShort();
                    short cell = stream.readShort();
                    Actor a = findByCell(cell);
                    // Like opcode 3, tile coordinates go to the bottom of the tile row, but here x
                    // is the horizontal centre.
                    if (a != null) a.setPosition(startX * game.tileWidth, (startY + 1) * game.tileHeight, Graphics.HCENTER);
                    nextState = 1;
                    break;
                }
                case 21: {
                    int groupID = stream.readShort();
                    // The raw id is mapped through groupOf before comparing. The loop runs from
                    // the end of the list, so matches are appended in reverse order.
                    groupID = game.groupOf(groupID);
                    for (int i = game.instructions.size()-1; i >= 0; i--) {
                        Instruction ins = (Instruction) game.instructions.elementAt(i);
                        if (ins.groupId == groupID) game.activeInstructions.addElement(ins);
                    }
                    nextState = 1;
                    break;
                }
            }
            stream.close();

        } catch (Exception e) {
        }
    }

    /**
     * Returns the first actor of the given kind in list order, or null when none matches.
     */
    private Actor findByKind(int kind) {
        int size = game.actors.size();
        for (int i = 0; i < size; i++) {
            Actor a = ((Actor) game.actors.elementAt(i));
            if (a.kind == kind) {
                return a;
            }
        }
        return null;
    }

    /**
     * The cell is mapped through objectSlots to a slot id, and the first actor holding that slot
     * is returned, or null when none does.
     */
    public final Actor findByCell(int cell) {
        int id = game.objectSlots[cell];
        int size = game.actors.size();
        for (int i = 0; i < size; i++) {
            Actor a = ((Actor) game.actors.elementAt(i));
            if (a.slot == id) {
                return a;
            }
        }
        return null;
    }

}
