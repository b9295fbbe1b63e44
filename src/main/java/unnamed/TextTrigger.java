package unnamed;

import java.io.DataInputStream;

public final class TextTrigger extends Behavior {
    private short value;

    public TextTrigger(DataInputStream dis) {
        try {
            this.value = dis.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void perform(GameMap map, GameEvent event) {
        // Loads the event whose key is the decimal text of the stored value and triggers it with
        // type 2.
        GameEvent trigger = GameEvent.load(String.valueOf(this.value));
        trigger.triggerDefault(map, 2, 0, 0);
    }
}
