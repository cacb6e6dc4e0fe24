// Stand-in for the Minecraft API so the mod can run here: a chat text.
package net.minecraft.network.chat;

public interface Component {

    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text);
    }

    /** The whole text, appended parts included, without styles. */
    String getString();
}
