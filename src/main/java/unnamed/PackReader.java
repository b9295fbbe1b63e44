/*
 * Positions a DataInputStream inside a keyed pack: it reads an entry count, then key and length
 * headers until the requested key matches, and leaves the stream for the caller, who later calls
 * close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PackReader
{

  public DataInputStream stream;


  public PackReader(DataInputStream dis, String key)
  {
	  stream = dis;

	  try
	  {
		  short count = dis.readShort();
		  for (int i = 0; i < count; ++i)
		  {
			  String entryKey = dis.readUTF();
			  int length = dis.readInt();
			  if  (entryKey.equals(key))
			  {
				  dis.skip(length);
				  break;
			  }
		  }
	  }
	  catch (Exception e)
	  {
		  e.printStackTrace();
	  }
	  }


  public final void close()
  {
    try
    {
      stream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

}
