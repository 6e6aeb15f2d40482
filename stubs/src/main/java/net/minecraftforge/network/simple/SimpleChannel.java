// Stand-in for Forge's SimpleChannel within one process: a message is encoded, decoded and handed to
// the other side's handler; to the server with the local player's ServerPlayer as sender, to a client
// only when the target is the local player.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private record Message<M>(NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    public final class MessageBuilder<M> {
        private final Class<M> type;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        private MessageBuilder(Class<M> type, NetworkDirection direction) { this.type = type; this.direction = direction; }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) { this.encoder = encoder; return this; }
        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) { this.decoder = decoder; return this; }
        /**
         * Forge runs this handler on the main thread, but deliver calls it at once on whatever
         * thread sent the message.
         */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = handler;
            return this;
        }

        public void add() { messages.put(type, new Message<>(direction, encoder, decoder, handler)); }
    }

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();
    private final Map<Integer, Class<?>> ids = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        if (ids.putIfAbsent(id, type) != null) throw new IllegalStateException("Duplicate message id " + id + " on " + name);
        return new MessageBuilder<>(type, direction);
    }

    public <M> void sendToServer(M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Without a local player and a running server the message is silently dropped, whereas
        // Forge sends it over the connection.
        if (local == null || server == null) return;
        deliver(message, NetworkDirection.PLAY_TO_SERVER, server.m_6846_().m_11259_(local.m_20148_()));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // A message for any player but the local one is dropped, whereas Forge sends it over the
        // network.
        if (local != null && local.m_20148_().equals(target.player().m_20148_())) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkDirection direction, ServerPlayer sender) {
        Message<M> registered = (Message<M>) messages.get(message.getClass());
        if (registered == null || registered.direction() != direction) {
            throw new IllegalStateException("Unregistered message " + message.getClass() + " on " + name);
        }
        FriendlyByteBuf buf = new FriendlyByteBuf();
        registered.encoder().accept(message, buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        registered.handler().accept(registered.decoder().apply(buf), () -> context);
    }
}
