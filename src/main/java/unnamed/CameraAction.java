/*
 * Event step that moves the map's camera focus to its start focus or to one map object, and can
 * hold the event until the camera has snapped.
 */
package unnamed;

import java.io.DataInputStream;

import core.Engine;

public final class CameraAction extends Behavior
{

    public CameraAction(DataInputStream datainputstream)
    {
        try
        {
            targetIndex = datainputstream.readShort();
            waitFlag = datainputstream.readByte();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void perform(GameMap map, GameEvent trigger)
    {
        // A value of -2 selects map.startFocus; any other value indexes map.objects directly.
        if(targetIndex == -2)
            map.setFocus(map.startFocus);
        else
            map.setFocus(map.objects[targetIndex]);
        // Renders and flushes frame after frame until map.cameraSnapped becomes true, so perform
        // does not return while the flag stays false.
        if(waitFlag == 1)
        {
            map.cameraSnapped = false;
            for(; !map.cameraSnapped; map.canvas.flushGraphics())
                map.render(map.graphics, Engine.frameDelta);

        }
    }

    private short targetIndex;
    private byte waitFlag;
}
