// Stand-in for Glide 4.16's bitmap_recycle.Poolable, which is package-private in the library: a
// pool key that goes back to its pool when offered.
package welderex.hub;

interface PooledKey {
    void offer();
}
