package FenraRel;

/**
 * One entry of a directory listing made through a FileSystemAccess.
 */
class DirectoryEntry
{
}
