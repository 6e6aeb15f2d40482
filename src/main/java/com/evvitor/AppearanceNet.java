/*
 * Carries display choices over one channel with two message types. ToServer goes from client to
 * server and ends in Appearance.update. ToClient goes from the server to one player and ends in
 * AppearanceClient.receive. register() must run before any send, and EvviTor's constructor calls
 * it; both handlers run on the main thread and mark their packets handled.
 */
package com.evvitor;

import com.evvitor.client.AppearanceClient;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AppearanceNet {

    public record ToServer(CompoundTag tag) {
    }

    public record ToClient(CompoundTag tag) {
    }

    private AppearanceNet() {
    }

    /**
     * Both accept predicates compare with equals, so only a peer reporting exactly this string is
     * accepted.
     */
    private static final String VERSION = "3";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(EvviTor.MODID, "appearance"), () -> VERSION,
            version -> VERSION.equals(version), version -> VERSION.equals(version));

    public static void register() {
        // Message ids 0 and 1 tell the two types apart on the wire, and each type is tied to one
        // direction.
        CHANNEL.messageBuilder(ToServer.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder((message, buf) -> buf.m_130079_(message.tag()))
                .decoder(buf -> new ToServer(read(buf)))
                .consumerMainThread(AppearanceNet::onServer).add();
        CHANNEL.messageBuilder(ToClient.class, 1, NetworkDirection.PLAY_TO_CLIENT)
                .encoder((message, buf) -> buf.m_130079_(message.tag()))
                .decoder(buf -> {
                    // A null compound from the buffer becomes an empty one, as in read(), so
                    // handlers never receive null.
                    CompoundTag tag = buf.m_130260_();
                    return new ToClient(tag == null ? new CompoundTag() : tag);
                })
                .consumerMainThread(AppearanceNet::onClient).add();
    }

    private static CompoundTag read(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        return tag == null ? new CompoundTag() : tag;
    }

    private static void onServer(ToServer message, Supplier<NetworkEvent.Context> ctx) {
        ServerPlayer player = ctx.get().getSender();
        // With no sender the request is dropped, but the packet is still marked handled.
        if (player != null) {
            Appearance.update(player, message.tag());
        }
        ctx.get().setPacketHandled(true);
    }

    private static void onClient(ToClient message, Supplier<NetworkEvent.Context> ctx) {
        // The dist check keeps the client-only receiver from being called on a dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            AppearanceClient.receive(message.tag());
        }
        ctx.get().setPacketHandled(true);
    }

    public static void toServer(CompoundTag tag) {
        CHANNEL.sendToServer(new ToServer(tag));
    }

    public static void toClient(ServerPlayer player, CompoundTag tag) {
        // PLAYER targeting sends the packet to the given player alone.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ToClient(tag));
    }
}
