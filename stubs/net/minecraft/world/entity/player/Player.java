// Stand-in (host stub) for Minecraft's Player: profile, and the chat and action-bar lines shown to it
// (kept so a run can read them).
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final List<String> chat = new ArrayList<>();
    private final List<String> actionBar = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return profile;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    /** displayClientMessage: the action bar when {@code overlay}, else chat. */
    public void m_5661_(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message.getString());
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    public boolean isSpectator() {
        return m_5833_();
    }

    /** Host: chat lines this player was shown. */
    public List<String> chatMessages() {
        return chat;
    }

    /** Host: action-bar lines this player was shown. */
    public List<String> actionBarMessages() {
        return actionBar;
    }
}
