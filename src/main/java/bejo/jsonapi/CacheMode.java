package bejo.jsonapi;

/**
 * How GetterAsync uses the file cache: OFF_CACHE never touches it, ALWAYS reads a cached answer
 * before the network and writes every download, OFFLINE_READ only reads, OFFLINE_WRITE only
 * writes.
 */
public enum CacheMode {
	OFF_CACHE, ALWAYS, OFFLINE_READ, OFFLINE_WRITE
}
