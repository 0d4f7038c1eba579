package FenraRel;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;

/*
 * Holds information about a file or directory
 * and the file stream opened on it.
 */
public class FileSource
{
	/**
	 * Name of the file
	 */
	public String name;
	
	/**
	 * The path to the file
	 */
	public String path;
	
	/**
	 * The directory that is opened or listed by openOrList
	 */
	public String directory;
	
	/**
	 * The state flags of this file
	 */
	public int flags;
	
	/**
	 * The file object for this file if it is opened
	 */
	public RandomAccessFile file;
	
	/**
	 * The array of the names of files in this
	 * directory if it was listed
	 */
	public String[] entries;
	
	/**
	 * The index of the next file from the 
	 * list of child files above
	 */
	public int entryIndex;
	
	private int depth;
	private boolean append = false;
	private EntryFilter filter;

	/**
	 * Actual constructor
	 * 
	 * @param path
	 *            Path to the file
	 * @param recurse
	 *            Whether the entries of the directory are listed
	 */
	public FileSource(String path, boolean recurse)
	{
		// Bit 4 marks a recursive (directory) source; bit 0x80 is skipped, 1 read-only, 2
		// writable.
		if (recurse) this.flags |= 4;
		this.path = path;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getPath()
	{
		return path;
	}
	
	public String getDirectory()
	{
		return directory;
	}
	
	public void setDirectory(String directory)
	{
		this.directory = directory;
	}
	
	public void setEntries(String[] entries)
	{
		this.entries = entries;
	}
	
	public void setFilter(EntryFilter filter)
	{
		this.filter = filter;
	}
	
	public EntryFilter getFilter()
	{
		return filter;
	}
	
	public boolean isSkipped()
	{
		return ((flags & 0x80) != 0);
	}
	
	public void markSkipped()
	{
		flags |= 0x80;
	}
	
	public boolean isRecursive()
	{
		return ((flags & 4) != 0);
	}
	
	public boolean isReadOnly()
	{
		return ((flags & 1) != 0);
	}
	
	public boolean isWritable()
	{
		return ((flags & 2) != 0);
	}
	
	public boolean isClosed()
	{
		return (file == null);
	}
	
	/**
	 * (Re-)opens this file, or lists its entries if it is recursive
	 * 
	 * @return Zero on success, otherwise an error code
	 */
	public int openOrList(int attr, int flags, EntryFilter filter, int depth) throws IOException
	{
		this.depth = depth;
		// A skipped source reports success without opening or listing anything.
		if (isSkipped()) return 0;
		
		File path = new File(getDirectory());
		if (isRecursive())
		{
			return listEntries(path, flags);
		}
		else
		{
			// Depth above 4 goes to openNested, which always throws.
			if (depth <= 4)
				return openFile(path, flags, filter);
			return openNested(path, attr, flags, filter);
		}
	}
	
	/**
	 * Reads from this file into the given buffer at the
	 * given offset into the file
	 */
	public int readAt(byte[] buffer, long offset) throws IOException
	{
		if (file == null) return 0;
		// Reads at or beyond the end of the file return 0 rather than -1.
		if (offset >= file.length()) return 0;
		file.seek(offset);
		return file.read(buffer);
	}
	
	/**
	 * Writes into this file the given buffer at the
	 * given offset
	 */
	public void writeAt(byte[] buffer, long offset) throws IOException
	{
		if (file == null) return;
		// Writing past the end first extends the file; in append mode the given offset is ignored.
		if (offset > file.length()) file.setLength(offset);
		if (append) offset = file.length();
		file.seek(offset);
		file.write(buffer);
	}
	
	/**
	 * Retrieves the next entry from the known list of entries
	 * in this file, if this file is a directory and if it
	 * was actually opened for directory recursion.
	 */
	public boolean nextEntry(String[] buffer, EntryFilter filter, boolean match)
	{
		if (isRecursive() && entries != null)
		{
			while (entryIndex < entries.length)
			{
				buffer[0] = entries[entryIndex++];
				// For a skipped source every remaining entry is returned without filtering.
				if (isSkipped()) return true;
				if (FileEntryUtils.acceptEntry(new File(directory, buffer[0]), filter, depth, match))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * The closing routine for this file
	 */
	public void close()
	{
		if (file != null)
		{
			try { file.close(); } catch (IOException e) { }
			file = null;
		}
	}
	
	private int openFile(File path, int flags, EntryFilter filter) throws IOException
	{
		// The open flags are: 1 read-only, 2 read-write, 8 allows a missing file, 0x10 deletes an
		// existing file, 0x20 fails with 11 if the file exists, 4 appends.
		String flag = "r";
		if ((flags & 1) != 0)
		{
			this.flags |= 1;
		}
		if ((flags & 2) != 0)
		{
			flag += "w";
			this.flags |= 2;
		}
		if (((flags & 8) == 0) && !path.exists())
		{
			// 2 means the file does not exist and bit 8 was not set.
			return 2;
		}
		if (((flags & 0x10) != 0) && path.exists())
		{
			path.delete();
		}
		if (((flags & 0x20) != 0) && path.exists())
		{
			return 11;
		}
		if ((flags & 4) != 0)
		{
			append = true;
		}
		close();
		file = new RandomAccessFile(path, flag);
		return 0;
	}
	
	private int openNested(File path, int attr, int flags, EntryFilter filter) throws IOException
	{
		throw new EngineException(-1, "Not supported yet");
	}
	
	private int listEntries(File directory, int flags) throws IOException
	{
		if (!directory.isDirectory())
		{
			// 19 means the path is not a directory; 3 means it could not be listed.
			return 19;
		}
		entryIndex = 0;
		entries = directory.list();
		if (entries == null)
		{
			return 3;
		}
		
		for (int i = 0; i < entries.length; i++)
		{
			// Only the last path component is kept for each entry.
			entries[i] = toFileName(entries[i]);
		}
		
		// with bit 1 set, the entries that isSkippedEntry reports are left out
		if ((flags & 1) == 1)
		{
			Vector temp = new Vector();
			for (int i = 0; i < entries.length; i++)
			{
				File child = new File(directory, entries[i]);
				if (!FileEntryUtils.isSkippedEntry(child))
				{
					temp.add(entries[i]);
				}
			}
			entries = new String[temp.size()];
			for (int i = 0; i < entries.length; i++)
			{
				entries[i] = (String)temp.get(i);
			}
		}
		
		return 0;
	}
	
	private String toFileName(String path)
	{
		return (new File(path)).getName();
	}
	
}
