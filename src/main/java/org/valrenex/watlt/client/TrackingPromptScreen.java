/*
 * Builds a centred Last.fm username field with Allow and Deny buttons; either button sends one
 * C2STrackingChoicePacket and closes the screen. Allow sends the field as typed, even when empty,
 * and leaves judging it to the server; the login test shows an empty Allow answered with a request
 * for a valid username.
 */
package org.valrenex.watlt.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.valrenex.watlt.network.WatltNetwork;
import org.valrenex.watlt.network.packet.C2STrackingChoicePacket;

/**
 * Asked of undecided players at login: a Last.fm username and Allow / Deny, sent to the server as
 * C2STrackingChoicePacket.
 */
public class TrackingPromptScreen extends Screen {

	private EditBox usernameField;

	public TrackingPromptScreen() {
		super(Component.m_237113_("Share your Last.fm track with this server?"));
	}

	@Override
	protected void m_7856_() {
		// Left edge of the 200-wide column and top of the field; on the test client's 427×240
		// screen this gives x = 113 and y = 100.
		int x = this.f_96543_ / 2 - 100;
		int y = this.f_96544_ / 2 - 20;
		usernameField = new EditBox(this.f_96547_, x, y, 200, 20, Component.m_237113_("Last.fm username"));
		// The packet carries at most 64 characters.
		usernameField.m_94199_(64);
		this.m_142416_(usernameField);
		this.m_142416_(Button.m_253074_(Component.m_237113_("Allow"), button -> choose(true, usernameField.m_94155_()))
				.m_252987_(x, y + 30, 95, 20).m_253136_());
		// Deny sends an empty name, so any typed text is dropped.
		this.m_142416_(Button.m_253074_(Component.m_237113_("Deny"), button -> choose(false, ""))
				.m_252987_(x + 105, y + 30, 95, 20).m_253136_());
	}

	private void choose(boolean allowTracking, String lastFmUser) {
		WatltNetwork.CHANNEL.sendToServer(new C2STrackingChoicePacket(allowTracking, lastFmUser));
		this.m_7379_();
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		this.m_280273_(graphics);
		graphics.m_280137_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, this.f_96544_ / 2 - 50, 0xFFFFFF);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}
