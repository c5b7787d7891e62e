import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;

// Starts the game once per test run, as the phone emulator starts it, and waits on its loop.
final class Game {

    static Level start() {
        if (Engine.midlet == null) Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Engine"});
        waitFor(() -> Instruction.game != null);
        return Instruction.game;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.yield();
        }
    }

    // an instruction read from bytes, as a map's script record is
    static Instruction run(int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) bytes[i] = (byte) data[i];
        return new Instruction(bytes, 0);
    }
}
