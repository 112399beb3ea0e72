/*
 * Registers two command trees on a Brigadier dispatcher. getsong looks up another player's current
 * track through the server's TrackingManager and replies with a clickable link. lastfm has status,
 * deny and set branches that let the calling player inspect or change their own tracking choice.
 * Each handler fetches the TrackingManager from the source's server when it runs, so register
 * itself never touches the manager. Handlers return 1 on success and 0 when they report a failure
 * or reject a non-player source.
 */
package org.valrenex.watlt.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

import org.valrenex.watlt.server.TrackingManager;

/**
 * Static holder for command registration; the private constructor keeps it from being
 * instantiated.
 */
public final class WatltCommands {
    private WatltCommands() {
    }

    /**
     * Adds the getsong and lastfm literals. The lambdas run later, once per execution, against the
     * source that invoked the command.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.m_82127_("getsong")
                        .then(
                                Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(ctx -> {
                                            // The string must match the argument name declared on
                                            // the node above; a mismatch fails only when the
                                            // command is run.
                                            ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                                            TrackingManager manager = TrackingManager.get(ctx.getSource().m_81377_());
                                            UUID id = target.m_20148_();

                                            // The consent check comes first, so the song lookup is
                                            // never reached for a player who denied or never
                                            // enabled tracking.
                                            if (!manager.isTrackingEnabled(id)) {
                                                ctx.getSource().m_81352_(Component.m_237113_(target.m_36316_().getName()
                                                        + " denied or disabled tracking."));
                                                return 0;
                                            }

                                            // getSong yields an Optional. map returns 1 or 0 when
                                            // a song is present, and orElseGet covers the empty
                                            // case, so either branch's value becomes the command
                                            // result.
                                            return manager.getSong(id).map(song -> {
                                                String link = song.trackUrl();
                                                // A null or blank URL cannot make a usable link, so
                                                // this case is reported as a failure instead of
                                                // sending an empty clickable text.
                                                if (link == null || link.isBlank()) {
                                                    ctx.getSource().m_81352_(Component.m_237113_(target.m_36316_().getName()
                                                            + " has no track URL."));
                                                    return 0;
                                                }

                                                // The visible text and the OPEN_URL click event
                                                // carry the same string, so the shown link matches
                                                // the page it opens.
                                                Component clickable = Component.m_237113_(link).m_6270_(
                                                        Style.f_131099_.m_131140_(ChatFormatting.AQUA)
                                                                .m_131162_(true)
                                                                .m_131142_(new ClickEvent(ClickEvent.Action.OPEN_URL, link)));

                                                // LastFmClient sets paused whenever the track lacks
                                                // the now-playing flag, so "last played" means the
                                                // most recent track rather than one that is playing.
                                                String statusText = song.paused() ? " last played: " : " is listening: ";
                                                ctx.getSource().m_288197_(() -> Component.m_237113_(
                                                        target.m_36316_().getName() + statusText).m_7220_(clickable), false);
                                                return 1;
                                            }).orElseGet(() -> {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        target.m_36316_().getName() + " is not listening right now."));
                                                return 0;
                                            });
                                        })
                        )
        );

        dispatcher.register(
                Commands.m_82127_("lastfm")
                        .then(
                                Commands.m_82127_("status")
                                        .executes(ctx -> {
                                            // A source that is not a player, such as the console,
                                            // gets an explanation here, so the player-only calls
                                            // below are reached only for a player.
                                            if (ctx.getSource().m_230896_() == null) {
                                                ctx.getSource().m_81352_(Component.m_237113_("Only players can use /lastfm status."));
                                                return 0;
                                            }

                                            ServerPlayer self = ctx.getSource().m_81375_();
                                            TrackingManager.Status status = TrackingManager.get(ctx.getSource().m_81377_()).getStatus(self.m_20148_());

                                            // Three-way label: an undecided player shows "unset"
                                            // whatever enabled holds. Otherwise enabled maps to
                                            // "enabled" or "denied".
                                            String decision = !status.decided()
                                                    ? "unset"
                                                    : (status.enabled() ? "enabled" : "denied");
                                            // A null or blank username is shown as "-" so the line
                                            // never ends empty.
                                            String user = status.lastFmUser() == null || status.lastFmUser().isBlank() ? "-" : status.lastFmUser();
                                            // shortText(80) caps the song line at 80 characters,
                                            // ending with an ellipsis when it cuts.
                                            String song = status.currentSong() == null ? "idle" : status.currentSong().shortText(80);

                                            // Each field goes out as its own chat message, in this
                                            // fixed order.
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Last.fm status: " + decision), false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Username: " + user), false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("API key: " + (status.apiKeyMissing() ? "missing" : "configured")), false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Tracking active: " + (status.trackingActive() ? "yes" : "no")), false);
                                            // Example: an interval of 200 and 45 ticks since the
                                            // last poll prints "Polling: every 200 ticks, last
                                            // poll 45 ticks ago".
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Polling: every " + status.pollIntervalTicks() + " ticks, last poll " + status.ticksSinceLastPoll() + " ticks ago"), false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Poll in flight: " + (status.pollInFlight() ? "yes" : "no")), false);
                                            ctx.getSource().m_288197_(() -> Component.m_237113_("Current song: " + song), false);
                                            return 1;
                                        })
                        )
                        .then(
                                Commands.m_82127_("deny")
                                        .executes(ctx -> {
                                            // Unlike status, deny returns 0 to a non-player source
                                            // without any message.
                                            if (ctx.getSource().m_230896_() == null) {
                                                return 0;
                                            }
                                            // Denying passes false with an empty username, so no
                                            // Last.fm name is kept with the choice.
                                            TrackingManager.get(ctx.getSource().m_81377_())
                                                    .applyTrackingChoice(ctx.getSource().m_81375_(), false, "");
                                            return 1;
                                        })
                        )
                        .then(
                                Commands.m_82127_("set")
                                        .then(
                                                Commands.m_82129_("username", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            if (ctx.getSource().m_230896_() == null) {
                                                                return 0;
                                                            }

                                                            // StringArgumentType.word() accepts only a single
                                                            // unquoted word, so a username containing spaces
                                                            // cannot be entered here.
                                                            String username = StringArgumentType.getString(ctx, "username");
                                                            // Setting a username also turns tracking on by
                                                            // passing true.
                                                            TrackingManager.get(ctx.getSource().m_81377_())
                                                                    .applyTrackingChoice(ctx.getSource().m_81375_(), true, username);
                                                            return 1;
                                                        })
                                        )
                        )
        );
    }
}
