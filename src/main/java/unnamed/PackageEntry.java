/*
 * An ignore-list entry whose equality and hash follow packageName when both sides have one, and
 * otherwise fall back to object identity.
 */
package unnamed;

public class PackageEntry {
    public int uid;
    public boolean allowed;
    public String packageName;
    public boolean blocked;

    @Override
    public boolean equals(Object obj) {
        PackageEntry entry = null;
        if (obj != null && obj instanceof PackageEntry) {
            entry = (PackageEntry) obj;
        }
        // If either name is null, equality falls back to identity.
        return entry != null && packageName != null && entry.packageName != null
                ? entry.packageName.equals(packageName) : super.equals(obj);
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : super.hashCode();
    }
}
