package dev.oblemex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.List;
import net.minecraft.Console;
import org.junit.jupiter.api.Test;

/** Each job as a player runs it: lines into the stand-in game's console, a new world each time. */
class TwinPingTest {

    /**
     * Joins the lines into one newline-separated reader so Console.run takes the whole script in
     * one call, then splits the buffered output back on newlines; no output gives a list of one
     * empty string.
     */
    private static List<String> play(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console.run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(bytes, true));
        return List.of(bytes.toString().split("\n"));
    }

    /** How long after it was made the one keep-alive to that peer went out. */
    private static long keepAlive(List<String> out, String peer) {
        // Matches lines of the form "keep-alive to PEER after ..." and requires exactly one,
        // printing the whole output if not.
        List<String> sent = out.stream().filter(line -> line.startsWith("keep-alive to " + peer + " after ")).toList();
        assertEquals(1, sent.size(), out.toString());
        // Keeps only the digits, so "... after 52" followed by any unit text gives 52.
        return Long.parseLong(sent.get(0).replaceAll("\\D", ""));
    }

    @Test
    void tpPingTellsTheCallerItsPing() throws Exception {
        assertEquals(List.of("[Alice] Your ping is: 30ms"), play("join Alice 30", "Alice /tp_ping"));
    }

    @Test
    void twinpingAloneShowsTheUsageOfTheAliasTyped() throws Exception {
        assertEquals(List.of("[Alice] Usage: /twinping <player|off> [offset] [lower/higher]",
                "[Alice] Usage: /tp_twinping <player|off> [offset] [lower/higher]"),
            play("join Alice 30", "Alice /twinping", "Alice /tp_twinping"));
    }

    @Test
    void twinpingBroadcastsTheSessionAndNotesAClampedLowerPing() throws Exception {
        // Bob's 120 minus the lower offset 50 gives the 70 target, and the start message goes to
        // both players.
        String started = "[TwinPing] Alice twinpinging Bob at a Lower radius of 50. Target ms: 70ms";
        assertEquals(List.of("[Alice] " + started, "[Bob] " + started),
            play("join Alice 30", "join Bob 120", "Alice /tp_twinping Bob 50 lower"));
        // Bob's 40 minus 30 gives 10, which is raised to Alice's own 30, so Alice also gets the
        // note; the lowercase "bob" still finds Bob.
        assertEquals(List.of("[Alice] [TwinPing] Alice twinpinging Bob at a Lower radius of 30. Target ms: 30ms",
                "[Bob] [TwinPing] Alice twinpinging Bob at a Lower radius of 30. Target ms: 30ms",
                "[Alice] Note: Your ping cannot go lower than your actual physical latency (30ms)."),
            play("join Alice 30", "join Bob 40", "Alice /twinping bob 30 lower"));
    }

    @Test
    void serverRefusesSelfNegativeOffsetAndAbsentPlayer() throws Exception {
        // The -5 is refused by the offset argument's minimum of 0.
        assertEquals(List.of("[Alice] You cannot twinping yourself.",
                "[Alice] Integer must not be less than 0, found -5",
                "[Alice] No player was found"),
            play("join Alice 30", "join Bob 120", "Alice /twinping Alice", "Alice /twinping Bob -5", "Alice /twinping Carol"));
    }

    @Test
    void twinpingOffStopsTheSessionOrSaysThereIsNone() throws Exception {
        // Entry 0 is the no-session error, 1 and 2 are the start broadcast, and 3 and 4 are the
        // stop broadcast.
        List<String> out = play("join Alice 30", "join Bob 120", "Alice /twinping off", "Alice /twinping Bob", "Alice /twinping off");
        assertEquals("[Alice] You don't have an active twinping session.", out.get(0));
        assertEquals(List.of("[Alice] [TwinPing] Twinping stopped.", "[Bob] [TwinPing] Twinping stopped."), out.subList(3, 5));
    }

    @Test
    void aPlayerWhoLeavesLosesOnlyTheirOwnSession() throws Exception {
        // Alice's session ends when she leaves, while Bob's session toward her stays, so the
        // static map grows by one.
        int before = TwinPing.ACTIVE_SESSIONS.size();
        play("join Alice 30", "join Bob 120", "Alice /twinping Bob", "Bob /twinping Alice", "leave Alice");
        assertEquals(before + 1, TwinPing.ACTIVE_SESSIONS.size());
    }

    @Test
    void keepAlivesToASessionPlayerGoOutLateOnceHalfASecondHasPassed() throws Exception {
        long late = keepAlive(play("join Alice 30", "join Bob 120", "Alice /twinping Bob 50 lower",
            "tick Alice", "wait 600", "tick Alice", "wait 300"), "Alice");
        // The bound 40 is the 70 target minus Alice's actual 30.
        assertTrue(late >= 40, "late by " + late);
    }

    @Test
    void laterTwinpingReplacesTheEarlierAndAnAbsentTargetDelaysNothing() throws Exception {
        long replaced = keepAlive(play("join Alice 30", "join Bob 120", "join Carol 60", "Alice /twinping Bob",
            "Alice /twinping Carol", "wait 600", "tick Alice", "wait 300"), "Alice");
        // Carol's 60 minus 30 gives 30; a delay of 90 or more would mean Bob's 120 still applied.
        assertTrue(replaced >= 30 && replaced < 90, "late by " + replaced);
        long undelayed = keepAlive(play("join Alice 30", "join Bob 120", "Alice /twinping Bob",
            "leave Bob", "wait 600", "tick Alice", "wait 300"), "Alice");
        assertTrue(undelayed < 45, "late by " + undelayed);
    }

    @Test
    void cpingShowsTheOwnPingOnlyInAWorld() throws Exception {
        assertEquals(List.of("[client] Your ping is: 30ms"), play("/cping", "join Alice 30", "/cping"));
    }

    @Test
    void clientTwinpingAloneShowsTheUsage() throws Exception {
        assertEquals(List.of("[client] Usage: /twinping <player|off> [offset] [lower/higher]"), play("/twinping"));
    }

    @Test
    void clientTwinpingSendsTheSessionAsChat() throws Exception {
        // Bob's 120 plus 20 gives 140, and the session is sent as Alice's chat.
        assertEquals(List.of("<Alice> [TwinPing] Alice twinpinging Bob at a Higher radius of 20. Target ms: 140ms"),
            play("join Alice 30", "join Bob 120", "/twinping bob 20 higher"));
        // 120 minus 200 falls below Alice's 30, so the target is raised to 30.
        assertEquals(List.of("<Alice> [TwinPing] Alice twinpinging Bob at a Lower radius of 200. Target ms: 30ms",
                "[client] Note: Your ping cannot go lower than your actual physical latency (30ms)."),
            play("join Alice 30", "join Bob 120", "/twinping Bob 200 lower"));
    }

    @Test
    void clientRefusesOutOfAWorldAnAbsentPlayerAndSelf() throws Exception {
        // The lowercase "alice" is still recognised as the player herself.
        assertEquals(List.of("[client] error: Not connected to a server.", "[client] error: Player 'Carol' not found.",
                "[client] error: You cannot twinping yourself."),
            play("/twinping Bob", "join Alice 30", "join Bob 120", "/twinping Carol", "/twinping alice"));
    }

    @Test
    void clientTwinpingOffStopsTheSessionOrErrs() throws Exception {
        assertEquals(List.of("[client] error: You don't have an active twinping session.",
                "<Alice> [TwinPing] Alice twinpinging Bob. Target ms: 120ms", "<Alice> [TwinPing] Twinping stopped."),
            play("join Alice 30", "join Bob 120", "/twinping off", "/twinping Bob", "/twinping off"));
    }

    @Test
    void tabOffersThePlayerNamesAndOff() throws Exception {
        // The trailing space leaves an empty word, so the names and off come in case-insensitive
        // order; "b" narrows them to Bob, and the player named higher is expected to be absent.
        assertEquals(List.of("suggestions: Alice, Bob, off", "suggestions: Bob"),
            play("join Alice 30", "join Bob 120", "join higher 50", "tab /twinping ", "tab /twinping b"));
    }

    @Test
    void leavingTheServerClearsTheClientSessions() throws Exception {
        play("join Alice 30", "join Bob 120", "/twinping Bob", "leave Alice");
        assertTrue(TwinPingClient.ACTIVE_SESSIONS.isEmpty());
    }

    @Test
    void clientKeepAlivesGoOutLateWithASession() throws Exception {
        List<String> out = play("join Alice 30", "join Bob 120", "keepalive", "/twinping Bob 20 higher", "keepalive", "wait 300");
        // Entries 0 and 2 are the keep-alives and entry 1 is the chat; 110 is the 140 target minus
        // Alice's 30.
        long undelayed = Long.parseLong(out.get(0).replaceAll("\\D", ""));
        long late = Long.parseLong(out.get(2).replaceAll("\\D", ""));
        assertTrue(out.get(2).startsWith("keep-alive to server") && undelayed < 50 && late >= 110, out.toString());
    }

    @Test
    void desiredPingFollowsTheTargetByDirectionNeverBelowTheActual() {
        // The arguments are target, offset, direction and actual ping. No direction keeps the
        // target, Higher adds, and any other direction subtracts. A result under the actual, as
        // 40-30=10, becomes the actual 25.
        assertEquals(120, TwinSession.calculateDesiredPing(120, 50, null, 30));
        assertEquals(170, TwinSession.calculateDesiredPing(120, 50, "Higher", 30));
        assertEquals(70, TwinSession.calculateDesiredPing(120, 50, "lower", 30));
        assertEquals(70, TwinSession.calculateDesiredPing(120, 50, "sideways", 30));
        assertEquals(25, TwinSession.calculateDesiredPing(40, 30, "lower", 25));
    }
}
