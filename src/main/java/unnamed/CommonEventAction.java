package unnamed;

import java.io.DataInputStream;

public final class CommonEventAction extends Behavior {
    private short eventId;

    /**
     * A read error leaves eventId at 0, so the event "0" is loaded.
     */
    public CommonEventAction(DataInputStream dis) {
        try {
            this.eventId = dis.readShort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void perform(GameMap map, GameEvent event) {
        // Loads the event whose key is the decimal text of the stored eventId and triggers it with
        // type 2.
        GameEvent trigger = GameEvent.load(String.valueOf(this.eventId));
        trigger.triggerDefault(map, 2, 0, 0);
    }
}
