/*
 * Exercises the server side with players on in-process servers. It covers set pieces coming back
 * repaired to their slots after death, pieces that cannot be placed being queued and handed out
 * later, and appearance requests being checked, stored in persistent data and sent to clients. It
 * also covers the launcher's self-check. Static listeners on the Forge event bus act as other
 * mods; a test switches them on through otherMod or cancelDeaths, and reset clears both after
 * every test so none leaks into the next. Slots are addressed as inventory indices 0 to 40, and
 * each death goes through dieAndRespawn, after which a test must carry on with the player it
 * returns.
 */
package com.evvitor;

import static com.evvitor.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evvitor.Appearance.Choice;
import com.evvitor.client.AppearanceClient;

import java.nio.file.*;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.*;

import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** Issue "server": soulbound armour, queued pieces, appearance choices and the server self-check. */
class ServerJobsTest {
    /**
     * Three pieces from different sets plus one item that is not a set piece; the last is expected
     * to drop on death and is never counted.
     */
    static final String HELM = "bks_armor:banished_knight_helmet", CHEST = "bks_armor:briar_chestplate",
            BOOTS = "bks_armor:blue_cloth_boots", VANILLA = "minecraft:iron_helmet";
    /** Another mod's Clone listener (before ours at LOWEST) and one cancelling deaths; each set by one test. */
    static Consumer<Player> otherMod;
    /**
     * While true, otherModDeath cancels every LivingDeathEvent.
     */
    static boolean cancelDeaths;
    /**
     * Holds the cached launcher run that selfTest fills on its first call.
     */
    static Run selfTest;

    static {
        // The registration runs when the class loads, so both static listeners are on the bus
        // before any test starts.
        MinecraftForge.EVENT_BUS.register(ServerJobsTest.class);
    }

    /**
     * Running at LOW priority means the mod's restore sees the slots exactly as otherMod left
     * them.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    static void otherModClone(PlayerEvent.Clone event) {
        if (otherMod != null) otherMod.accept(event.getEntity());
    }

    @SubscribeEvent
    static void otherModDeath(LivingDeathEvent event) {
        if (cancelDeaths) event.setCanceled(true);
    }

    @AfterEach
    void reset() {
        otherMod = null;
        cancelDeaths = false;
    }

    /** One launcher server run with the self-check, also read by RegistrationTest. */
    static synchronized Run selfTest() throws Exception {
        // The method is synchronized and checks for null, so at most one self-test process starts
        // per JVM even though both test classes ask for it.
        if (selfTest == null) selfTest = launch("server", "evvitor.selftest=true");
        return selfTest;
    }

    /**
     * The stack gets the given damage; when name is null it is left unnamed, otherwise it gets the
     * name as a literal component.
     */
    static ItemStack piece(String id, int damage, String name) {
        ItemStack stack = stack(id);
        stack.m_41721_(damage);
        return name == null ? stack : stack.m_41714_(Component.m_237113_(name));
    }

    static void put(Player player, int slot, ItemStack stack) {
        player.m_150109_().m_6836_(slot, stack);
    }

    /**
     * Respawns through the player list with false, and returns the player that the list hands
     * back.
     */
    static ServerPlayer dieAndRespawn(ServerPlayer player) {
        player.m_6667_(new DamageSource("test"));
        return player.f_8924_.m_6846_().m_11236_(player, false);
    }

    /**
     * Scans all 41 inventory indices and counts only the stacks that ArmourCare.ours accepts.
     */
    static long setPieces(Player player) {
        return IntStream.range(0, 41).filter(i -> ArmourCare.ours(player.m_150109_().m_8020_(i))).count();
    }

    /** The slot holds this stack fully repaired (same item, same name). */
    static void assertRepaired(ItemStack stack, Player player, int slot) {
        // The copy keeps item and name but has its damage set to 0. m_150942_ then demands that
        // the slot holds exactly that, so any leftover damage fails.
        ItemStack expected = stack.m_41777_(), actual = player.m_150109_().m_8020_(slot);
        expected.m_41721_(0);
        assertTrue(ItemStack.m_150942_(expected, actual), slot + ": " + actual);
    }

    @Test
    void setPiecesComeBackRepairedToTheirSlotsAndNeverDrop() {
        var server = server();
        var player = join(server, "Soul");
        // The slots mix hotbar, main inventory and indices 38 to 40. The pieces range from a
        // lightly worn named helm to a chest at damage 16000.
        int[] slots = {0, 7, 38, 39, 40};
        ItemStack[] pieces = {piece(HELM, 900, "Old Faithful"), stack("bks_armor:iron_boots"),
                piece(CHEST, 16000, null), stack("bks_armor:briar_helmet"), piece(BOOTS, 3, "Left")};
        // Copies go into the slots, so pieces[] stays untouched and can serve as the reference
        // after death.
        for (int i = 0; i < 5; i++) put(player, slots[i], pieces[i].m_41777_());
        put(player, 1, stack(VANILLA));

        var reborn = dieAndRespawn(player);
        // Only the vanilla helmet appears among the level's dropped items; no set piece drops.
        assertEquals(List.of(VANILLA), server.m_129783_().items.stream().map(e -> RegistrationTest.id(e.m_32055_())).toList());
        for (int i = 0; i < 5; i++) assertRepaired(pieces[i], reborn, slots[i]);
        // Five pieces after respawn means none was returned twice.
        assertEquals(5, setPieces(reborn));
    }

    @Test
    void piecesOthersPutBackAreNotDoubledAndATakenSlotMovesThePiece() {
        var player = join(server(), "Crowded");
        ItemStack helm = piece(HELM, 50, "Mine");
        put(player, 0, helm.m_41777_());
        put(player, 5, stack(BOOTS));
        put(player, 38, stack(CHEST));
        // At clone time the other mod puts a helm with the same item and name, at damage 10, in
        // slot 9, and takes slot 38 with a vanilla helmet.
        otherMod = p -> {
            put(p, 9, piece(HELM, 10, "Mine"));
            put(p, 38, stack(VANILLA));
        };
        var reborn = dieAndRespawn(player);
        // The helm is repaired where the other mod left it, and no second copy appears in slot 0.
        assertRepaired(helm, reborn, 9);
        assertRepaired(stack(BOOTS), reborn, 5);
        // The chest's own slot 38 is taken, so it moves to slot 0, which the helm left free.
        assertRepaired(stack(CHEST), reborn, 0);
        assertEquals(3, setPieces(reborn));
    }

    @Test
    void keptInventoryIsOnlyRepairedAndACancelledDeathSavesNothing() {
        var server = server();
        // With this game rule switched on, the test expects kept pieces to be repaired in place
        // and not added again.
        server.m_129783_().m_46469_().m_46170_(GameRules.f_46133_).m_46246_(true, server);
        var player = join(server, "Keeper");
        put(player, 3, piece(HELM, 700, null));
        put(player, 4, stack(BOOTS));
        otherMod = p -> put(p, 4, ItemStack.f_41583_); // another mod takes the boots: they stay gone
        var reborn = dieAndRespawn(player);
        assertRepaired(stack(HELM), reborn, 3);
        // Only the helm counts, so the boots that the other mod removed are not put back.
        assertEquals(1, setPieces(reborn));

        otherMod = null;
        var spared = join(server(), "Spared");
        put(spared, 0, stack(HELM));
        cancelDeaths = true;
        spared.m_6667_(new DamageSource("test"));
        // The inventory is emptied after the cancelled death. A respawn with zero pieces shows
        // that nothing was saved for restoring.
        spared.m_150109_().m_6211_();
        assertEquals(0, setPieces(spared.f_8924_.m_6846_().m_11236_(spared, false)));
    }

    @Test
    void queuedPiecesArriveOnLoginOrEveryTwentiethTickWhenThereIsRoom() {
        var server = server();
        var player = join(server, "Hoarder");
        // The three pieces go into the inventory before death. At clone time the other mod fills
        // all 41 slots, so none of them can be placed and they wait in the queue.
        for (String id : List.of(HELM, CHEST, BOOTS)) player.m_150109_().m_36054_(stack(id));
        otherMod = p -> IntStream.range(0, 41).forEach(i -> put(p, i, stack(VANILLA)));
        var reborn = dieAndRespawn(player);
        assertEquals(0, setPieces(reborn));

        // Emptying one slot does nothing for 19 ticks. The 20th tick hands out one piece, the
        // helm, because there is room for only one.
        put(reborn, 3, ItemStack.f_41583_);
        for (int tick = 1; tick < 20; tick++) server.m_5705_();
        assertEquals(0, setPieces(reborn));
        server.m_5705_();
        assertRepaired(stack(HELM), reborn, 3);
        // Forty more ticks add nothing while no slot is free.
        for (int tick = 0; tick < 40; tick++) server.m_5705_();
        assertEquals(1, setPieces(reborn));

        var again = dieAndRespawn(reborn); // the queue survives another death
        // Emptying slots 0 to 2 and logging back in brings the total to three without any tick
        // passing, so login hands out what is still queued.
        IntStream.range(0, 3).forEach(i -> put(again, i, ItemStack.f_41583_));
        relog(again);
        assertEquals(3, setPieces(again));
    }

    /**
     * Takes the player out of the list, then adds them back with the same call that join uses to
     * log in.
     */
    static void relog(ServerPlayer player) {
        player.f_8924_.m_6846_().m_11286_(player);
        player.f_8924_.m_6846_().m_11261_(player);
    }

    /**
     * Reads the per-set compound from the evvitor_appearance compound in the player's persistent
     * data.
     */
    static CompoundTag saved(Player player, String set) {
        return player.getPersistentData().m_128469_("evvitor_appearance").m_128469_(set);
    }

    /**
     * Replaces the whole evvitor_appearance compound with one holding only this set, with no
     * network round trip.
     */
    static void store(Player player, String set, Choice choice) {
        CompoundTag sets = new CompoundTag();
        sets.m_128365_(set, choice.tag());
        player.getPersistentData().m_128365_("evvitor_appearance", sets);
    }

    @Test
    void aSavedChoiceIsStoredAndSentToEveryone() {
        var server = server();
        var ava = join(server, "Ava");
        var bo = join(server, "Bo");
        ava.m_8061_(EquipmentSlot.HEAD, stack(HELM));
        ava.m_8061_(EquipmentSlot.CHEST, stack(CHEST));
        Choice helm = new Choice(true, false, -1, true, true), chest = new Choice(false, true, 1);
        local(ava);
        // Saving through the client stores the exact tag on the server player.
        AppearanceClient.save("banished_knight", helm);
        assertEquals(helm.tag(), saved(ava, "banished_knight"));
        AppearanceClient.clear();
        AppearanceClient.save("briar", chest);
        // After clearing and saving a different set, banished_knight is back as well, so the
        // server's answer to a save carries every stored set.
        assertEquals(helm, AppearanceClient.get(ava, "banished_knight"));

        // With Bo as the local client, an update to Ava reaches Bo's cleared store with both of
        // Ava's sets.
        local(bo);
        AppearanceClient.clear();
        CompoundTag request = chest.tag();
        // A request is the choice's tag plus a "set" key naming the set.
        request.m_128359_("set", "briar");
        Appearance.update(ava, request);
        assertEquals(helm, AppearanceClient.get(ava, "banished_knight"));
        assertEquals(chest, AppearanceClient.get(ava, "briar"));
    }

    @Test
    void requestsAreNormalisedAndOnlyTakenForWornCatalogueSets() {
        var ava = join(server(), "Ava");
        ava.m_8061_(EquipmentSlot.HEAD, stack(HELM));
        put(ava, 0, stack("bks_armor:iron_boots"));
        local(ava);
        CompoundTag request = new CompoundTag();
        request.m_128359_("set", "banished_knight");
        // A height of 5 comes back as 1, and the unknown armWidth text leaves the default, as the
        // stored tag below shows.
        request.m_128405_("height", 5);
        request.m_128359_("armWidth", "WIDE");
        AppearanceNet.toServer(request);
        assertEquals(new Choice(false, false, 1).tag(), saved(ava, "banished_knight"));

        CompoundTag stored = ava.getPersistentData().m_6426_();
        AppearanceClient.clear();
        // not_a_set is outside the catalogue; iron is a real set, but the iron boots only sit in
        // inventory slot 0 and are not worn. Neither request may change persistent data or send
        // anything back to the client.
        for (String set : List.of("not_a_set", "iron")) {
            request.m_128359_("set", set);
            AppearanceNet.toServer(request);
        }
        assertEquals(stored, ava.getPersistentData());
        assertEquals(Choice.DEFAULT, AppearanceClient.get(ava, "banished_knight"));
    }

    @Test
    void choicesFollowLoginsRespawnsAndClones() {
        var server = server();
        var cy = join(server, "Cy");
        var di = join(server, "Di");
        Choice forCy = new Choice(true, true, 0), forDi = new Choice(false, false, -1, true, true);
        store(cy, "briar", forCy);
        store(di, "iron", forDi);
        local(di);
        AppearanceClient.clear();
        // Di's relog sends Di both Cy's stored choice and Di's own.
        relog(di);
        assertEquals(forCy, AppearanceClient.get(cy, "briar"));
        assertEquals(forDi, AppearanceClient.get(di, "iron"));
        local(cy);
        AppearanceClient.clear();
        // With Cy as the local client, Di's relog still reaches Cy with Di's choice.
        relog(di);
        assertEquals(forDi, AppearanceClient.get(di, "iron"));

        AppearanceClient.clear();
        // The client store was just cleared, so the choice seen afterwards must have been sent
        // again on respawn.
        var died = dieAndRespawn(di);
        assertEquals(forDi, AppearanceClient.get(died, "iron"));
        // The second call passes true. Its player must hold an equal tag, and changing that tag
        // afterwards must leave the earlier player's tag as it was.
        var returned = server.m_6846_().m_11236_(died, true);
        assertEquals(forDi.tag(), saved(returned, "iron"));
        saved(returned, "iron").m_128405_("height", 1);
        assertEquals(forDi.tag(), saved(died, "iron"));
    }

    @Test
    void selfCheckPassesAllThreeStages() throws Exception {
        Run run = selfTest();
        assertEquals(0, run.exit(), run.output());
        for (String pass : List.of("APPEARANCE", "SKIN", "TEST")) assertTrue(run.output().contains("BK ARMOR " + pass + " PASS"));
        // Zero ticks means the self-check ends the server right after it starts.
        assertTrue(run.output().contains("Server stopped after 0 ticks"), run.output());
    }

    @Test
    void aFailedCheckStopsTheStartAndWithoutThePropertyNoneRuns(@TempDir Path copy) throws Exception {
        // The mod's compiled output is copied into a temporary directory. skip(1) leaves out the
        // root itself, and because the walk lists directories before their contents, each
        // directory exists before its files are copied into it.
        Path classes = Path.of(EvviTor.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> files = Files.walk(classes).skip(1)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, copy.resolve(classes.relativize(file).toString()));
        }
        // Removing one recipe from the copy makes the self-check's recipe stage fail.
        Files.delete(copy.resolve("data/bks_armor/recipes/iron_boots.json"));
        // The class path swaps the original output directory for the copy, so the child process
        // loads the copy without the recipe.
        String classPath = System.getProperty("java.class.path").replace(classes.toString(), copy.toString());
        String agent = Launcher.class.getProtectionDomain().getCodeSource().getLocation().getPath();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Devvitor.selftest=true",
                "-javaagent:" + agent + "=bks_armor.mixins.json,server", "-cp", classPath, "standin.Launcher", "server")
                .redirectErrorStream(true).start();
        String failed = new String(process.getInputStream().readAllBytes());
        // The run must exit non-zero, name the missing recipe, and neither pass nor reach a normal
        // server stop.
        assertNotEquals(0, process.waitFor(), failed);
        assertTrue(failed.contains("BK ARMOR TEST: recipe: iron_boots"), failed);
        assertFalse(failed.contains("BK ARMOR TEST PASS") || failed.contains("Server stopped"), failed);

        // Without the property no check runs: the server keeps going for 100 ticks and prints no
        // PASS.
        Run plain = launch("server");
        assertEquals(0, plain.exit(), plain.output());
        assertTrue(plain.output().contains("Server stopped after 100 ticks"), plain.output());
        assertFalse(plain.output().contains("PASS"), plain.output());
    }
}
