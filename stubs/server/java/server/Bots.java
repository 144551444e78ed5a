// Replacement of the app's backend: the server's own users, who can be found, liked, written to
// and called, and who answer; and the pictures they show.
package server;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import javax.imageio.ImageIO;

final class Bots {

    private Bots() {
    }

    // id, name, gender, birth, online, call answer, likes in
    private static final Object[][] USERS = {
            {101L, "Anna", "F", "1999-04-12", true, "accept", 12},
            {102L, "Maria", "F", "1996-09-03", false, "decline", 30},
            {103L, "Kate", "F", "2001-01-20", true, "accept", 7},
            {104L, "John", "M", "1994-06-30", true, "accept", 20},
            {105L, "Alex", "M", "1992-11-11", false, "none", 5},
    };

    // More men, born 1987 to 2006, every fourth online: a woman's search lists then have more than
    // the one page of 20 users the app asks for
    private static final String[] MEN = {"Ben", "Carl", "Dan", "Eric", "Fred", "Gary", "Hugo", "Ivan", "Jack", "Kyle",
            "Leo", "Mike", "Nick", "Owen", "Paul", "Rick", "Sam", "Tim", "Victor", "Will"};

    private static final String[] LINES = {
            "Hi %s! Nice to meet you :)",
            "How is your day going?",
            "Tell me more about yourself!",
            "Want to have a video call? Just tap the camera.",
    };

    static void seed(FakeBackend fb) {
        for (Object[] u : USERS) {
            Model.Account a = new Model.Account((Long) u[0], true);
            a.name = (String) u[1];
            a.gender = (String) u[2];
            a.birth = (String) u[3];
            a.botOnline = (Boolean) u[4];
            a.callAnswer = (String) u[5];
            a.likesIn = (Integer) u[6];
            // Alex takes no calls, so one user answers get-contact with "may not call".
            a.videocalls = !"none".equals(a.callAnswer);
            a.login = a.name.toLowerCase(Locale.ROOT);
            a.secret = Api.token(8);
            fb.st.accounts.put(a.id, a);
            addPhoto(fb, a, a.id * 47 % 360);
            addPhoto(fb, a, a.id * 47 % 360 + 40);
        }
        for (int i = 0; i < MEN.length; i++) {
            Model.Account a = new Model.Account(106L + i, true);
            a.name = MEN[i];
            a.gender = "M";
            a.birth = (1987 + i) + "-06-15";
            a.botOnline = i % 4 == 0;
            a.callAnswer = "accept";
            a.likesIn = i * 7 % 20;
            a.login = a.name.toLowerCase(Locale.ROOT);
            a.secret = Api.token(8);
            fb.st.accounts.put(a.id, a);
            addPhoto(fb, a, a.id * 47 % 360);
        }
    }

    static Model.Media addPhoto(FakeBackend fb, Model.Account a, long hue) {
        Model.Media m = new Model.Media(fb.st.newId(), a.id, false);
        m.bytes = picture(hue, 480);
        m.type = "image/jpeg";
        a.photos.add(m);
        fb.st.media.put(m.id, m);
        return m;
    }

    /** A plain JPEG portrait placeholder in the given hue. */
    static byte[] picture(long hue, int size) {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = Color.getHSBColor(hue / 360f, 0.45f, 0.95f);
        g.setPaint(new GradientPaint(0, 0, c, size, size, c.darker()));
        g.fillRect(0, 0, size, size);
        g.setColor(c.darker().darker());
        g.fillOval(size / 3, size / 6, size / 3, size / 3);
        g.fillOval(size / 5, size / 2, size * 3 / 5, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A server user answers a text; asked for a call, a user who takes calls calls back. */
    static void reply(FakeBackend fb, Model.Account bot, Model.Account to, String text) {
        if (!to.active() || fb.st.blocks(bot.id, to.id)) return;
        int said = 0;
        for (Model.Message m : fb.st.messages) if (m.from == bot.id && m.to == to.id && m.text != null) said++;
        Model.Message m = new Model.Message(fb.st.newId(), bot.id, to.id, System.currentTimeMillis());
        m.text = String.format(LINES[said % LINES.length], to.name.isEmpty() ? "there" : to.name);
        fb.api.deliver(m);
        if (text.toLowerCase(Locale.ROOT).contains("call me") && "accept".equals(bot.callAnswer)) {
            fb.api.botCalls(bot.id, to.id);
        }
    }
}
