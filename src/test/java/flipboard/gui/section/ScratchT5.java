package flipboard.gui.section;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.*;
import flipboard.model.*;
import flipboard.service.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchT5 {
    static FeedItem it(String id, String type, int w, int h, String title) {
        FeedItem i = new FeedItem(); i.id = id; i.type = type; i.title = title;
        if (w > 0) { i.image = new Image(); i.image.url = "http://x/" + id + ".png"; i.image.width = w; i.image.height = h; }
        return i;
    }
    void run(String name, Section s, List<Group> pre, FeedItem... items) {
        kotlin.Pair<Group, List<FeedItem>> r = Grouper.getGroup(s, Arrays.asList(items), pre, new ArrayList<>(), 320, 470, false);
        Group g = r.getFirst();
        StringBuilder sb = new StringBuilder(name + ": " + g.template.name + " #" + g.firstItemNumber + " s" + g.score + ":");
        for (FeedItem i : g.items) sb.append(' ').append(i.id);
        sb.append(" used:"); for (FeedItem i : r.getSecond()) sb.append(' ').append(i.id);
        System.out.println(sb);
        pre.add(g);
    }
    @Test public void t() {
        FlipboardManager.instance.setUser(new User("1"));
        Section s = new Section("board/x", "X");
        List<Group> pre = new ArrayList<>();
        run("first3img", s, pre, it("a","post",640,400,"Alpha story"), it("b","post",640,400,"Beta"), it("c","post",640,400,"Gamma"));
        run("second3img", s, pre, it("d","post",640,400,"Alpha story"), it("e","post",640,400,"Beta"), it("f","post",640,400,"Gamma"));
        run("3status", s, pre, it("g","status",0,0,"status one here"), it("h","status",0,0,"two"), it("i","status",0,0,"three"));
        run("3text", s, pre, it("j","post",0,0,"text one here"), it("k","post",0,0,"two"), it("l","post",0,0,"three"));
        run("4img", s, pre, it("m","post",640,400,"m"), it("n","post",640,400,"n"), it("o","post",640,400,"o"), it("p","post",640,400,"p"));
        run("mix", s, pre, it("q","status",0,0,"q"), it("r","post",640,400,"r"), it("t","video",1280,720,"t"));
        run("album", s, pre, it("u","album",640,400,"u"), it("v","post",640,400,"v"), it("w","post",640,400,"w"));
        FeedItem list = it("L","list",0,0,"list"); list.referredByItems = Arrays.asList(it("L1","post",0,0,"l1"), it("L2","post",0,0,"l2"));
        run("list", s, pre, list, it("x","post",640,400,"x"), it("y","post",640,400,"y"));
        s.getMeta().numbered = true;
        run("numbered", s, pre, it("z1","post",640,400,"x"), it("z2","post",640,400,"y"), it("z3","post",0,0,"y"));
        run("numbered2", s, pre, it("z4","post",640,400,"x"), it("z5","post",640,400,"y"), it("z6","post",0,0,"y"));
    }
}
