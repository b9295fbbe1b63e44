package unnamed;

import java.io.DataInputStream;

/**
 * A common base class for various stream elements that can be deserialized
 * from a DataInputStream.
 *
 * This class provides a static factory method to read one of 5 polymorphic
 * element types based on a type byte: ValueEffect (0), MotionTrack (1),
 * Mover (2), Timer (3), or Frame (4).
 */
public abstract class StreamElement
{
    /**
     * Reads a single stream element from the given input stream.
     * The first byte of the stream determines which concrete type to instantiate.
     *
     * @param stream the input stream to read from
     * @return the deserialized element, or null on an unknown type or error
     */
    public static StreamElement readElement(DataInputStream stream)
    {
        // Stays null for any type byte outside 0 to 4, so callers must handle a null result
        // without an exception having been printed.
        StreamElement el = null;
        try
        {
            // The type byte is consumed even when unknown, so the stream is then positioned inside
            // an element that was never read.
            switch (stream.readByte())
            {
                case 0:  el = new ValueEffect(stream); break;
                case 1:  el = new MotionTrack(stream); break;
                case 2:  el = new Mover(stream);       break;
                case 3:  el = new Timer(stream);        break;
                case 4:  el = new Frame(stream);        break;
            }
        }
        catch (Exception ex)
        {
            // A failure partway through a constructor leaves el null; bytes already consumed are
            // not rewound.
            ex.printStackTrace();
        }
        return el;
    }

    /**
     * Does nothing by default.
     */
    public void reset() {}
}
