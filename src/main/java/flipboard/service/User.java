/*
 * Keeps one user's state in memory: accounts, the section list, a short most-recent-first list of
 * opened sections, the profile section and the ids of hidden items. Accounts, sections and the
 * recent list are guarded by the instance lock, and their getters return copies, so callers can
 * iterate without holding that lock. Adding the "flipboard" account renames the profile section.
 * getSectionById searches the profile, the sections and the recent list, and only then their
 * subsections.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import flipboard.model.FeedItem;

/** The signed-in user: accounts, sections (boards), the profile section and hidden items. */
public class User {
    /**
     * Cap on the recent list: once a 21st section is added, onSectionOpened drops the oldest.
     */
    private static final int MAX_RECENT = 20;

    public String uid;
    public Section profileSection;
    /** Ids of the items the user hid; such items are left out of layouts. */
    public final Set<String> hiddenItemIds = Collections.synchronizedSet(new HashSet<String>());
    private final List<Account> accounts = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    private final LinkedList<Section> recentlyOpened = new LinkedList<>();

    public User(String uid) {
        this.uid = uid;
        // Titled with the uid until the user's own account gives it a name.
        profileSection = new Section(Section.PROFILE_PREFIX + uid, uid);
    }

    /**
     * Keeps one account per service by replacing any earlier account of the same service. An
     * account whose service is null never matches in findAccount, so it is added beside the others
     * rather than replacing one.
     */
    public synchronized void addAccount(Account account) {
        Account old = findAccount(account.service);
        if (old != null) {
            accounts.remove(old);
        }
        accounts.add(account);
        if ("flipboard".equals(account.service) && account.name != null) {
            profileSection.rename(account.name);
        }
    }

    public synchronized List<Account> getAccounts() {
        return new ArrayList<>(accounts);
    }

    public synchronized Account findAccount(String service) {
        for (Account a : accounts) {
            if (a.service != null && a.service.equals(service)) {
                return a;
            }
        }
        return null;
    }

    public Account getAccount(String service) {
        return findAccount(service);
    }

    public synchronized List<Section> sections() {
        return new ArrayList<>(sections);
    }

    public synchronized void setSections(List<Section> sections) {
        // Copied, so later changes to the caller's list don't reach this user.
        this.sections = new ArrayList<>(sections);
    }

    /** Remembers the section as the most recently opened one. */
    public synchronized void onSectionOpened(Section section) {
        // Removing first moves a reopened section to the front instead of listing it twice. With
        // 20 entries, opening a new section makes 21 and the last one is dropped.
        recentlyOpened.remove(section);
        recentlyOpened.addFirst(section);
        if (recentlyOpened.size() > MAX_RECENT) {
            recentlyOpened.removeLast();
        }
    }

    /** Looks in the profile, the user's sections, recently opened sections and their topics. */
    public synchronized Section getSectionById(String sectionId) {
        List<Section> all = new ArrayList<>();
        all.add(profileSection);
        all.addAll(sections);
        all.addAll(recentlyOpened);
        // Order sets priority: the profile, then the sections, then recent ones. A top-level match
        // wins over a topic with the same id under another section.
        for (Section s : all) {
            if (s.isSameSection(sectionId)) {
                return s;
            }
        }
        for (Section s : all) {
            for (Section sub : s.subsections) {
                if (sub.isSameSection(sectionId)) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * Needs no user lock because hiddenItemIds is a synchronized set. A null item or a null id
     * counts as not hidden.
     */
    public boolean isItemHidden(FeedItem item) {
        return item != null && item.id != null && hiddenItemIds.contains(item.id);
    }
}
