/*
 * Links each message class to the encoder that serializes it, and also supplies a pass-through
 * payload step for the transport layer. The `configure` method feeds one `(class,
 * encoder.INSTANCE)` pair per call into the caller's `ProtoEncoderConfig`, so every lookup that
 * config does afterwards depends on this list. The `apply` method is the `PayloadTransform` hook:
 * it hands the incoming object back typed as a byte array and does no other work. Instances differ
 * only by the integer `kind`. Three shared instances are built when the class loads, and one more
 * is created lazily on demand.
 */
package app.util;

import core.PrairieMessage;
import app.encoding.ProtoEncoderConfig;
import transport.PayloadTransform;

/**
 * Declared final, so the `kind` values shown here are the only variants: 0 from `getInstance` and
 * 1 to 3 from the constants. The constructor is public, though, so callers can also build
 * instances with any other value.
 */
public final class EncoderRegistry implements PayloadTransform {
    /**
     * Stays null until `getInstance` runs for the first time, and then holds the kind-0 instance.
     * The field is public and not final, so code outside this class can read it or replace it
     * without going through the lazy check.
     */
    public static EncoderRegistry sInstance;
    /**
     * The three `KIND_` constants are made once, during class initialization, and are shared by
     * every caller. Since `kind` is their only state and it is final, sharing them carries no
     * mutable data between users.
     */
    public static final EncoderRegistry KIND_1 = new EncoderRegistry(1);
    public static final EncoderRegistry KIND_2 = new EncoderRegistry(2);
    public static final EncoderRegistry KIND_3 = new EncoderRegistry(3);
    /**
     * Fixed at construction and read only by `apply` to choose a branch. As `apply` is written
     * now, the value does not change what it returns.
     */
    public final int kind;

    /**
     * Accepts any int without checking it. A value outside 0 to 3 simply reaches the `default`
     * branch of `apply`.
     */
    public EncoderRegistry(int kind) {
        this.kind = kind;
    }

    /**
     * `synchronized` on a static method locks on the `EncoderRegistry` class object. Two threads
     * calling this at the same time therefore cannot both see null and both build an instance. The
     * method returns nothing, so callers read the result from `sInstance` after the call.
     */
    public static synchronized void getInstance() {
        // Only the first call creates an object. Later calls find the field set and leave it
        // unchanged, so repeated calls are cheap and keep the same instance.
        if (sInstance == null) {
            sInstance = new EncoderRegistry(0);
        }
    }

    /**
     * Performs one `register` call per line, in the order listed, against the config passed in.
     * That config must not be null: the first call would throw `NullPointerException` before
     * anything is registered. Whatever `register` does with a class that is already present is up
     * to `ProtoEncoderConfig`. Calling this twice on the same config therefore repeats all the
     * pairs, with an effect that depends on that class.
     */
    public void configure(ProtoEncoderConfig protoEncoderConfig) {
        // Every line follows the same pattern: a class literal used as the key, and the matching
        // encoder's `INSTANCE` singleton as the value. To add a type, add one more line of this
        // form. Leaving a type out means the config has no entry for it from this method.
        protoEncoderConfig.register(AmberMessage.class, AmberMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AspenMessage.class, AspenMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BasilMessage.class, BasilMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BirchMessage.class, BirchMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CedarMessage.class, CedarMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CloverMessage.class, CloverMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CoralMessage.class, CoralMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CobaltMessage.class, CobaltMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CopperMessage.class, CopperMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CypressMessage.class, CypressMessageEncoder.INSTANCE);
        protoEncoderConfig.register(DahliaMessage.class, DahliaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(DaisyMessage.class, DaisyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(EbonyMessage.class, EbonyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ElmMessage.class, ElmMessageEncoder.INSTANCE);
        protoEncoderConfig.register(FernMessage.class, FernMessageEncoder.INSTANCE);
        protoEncoderConfig.register(FlintMessage.class, FlintMessageEncoder.INSTANCE);
        protoEncoderConfig.register(GarnetMessage.class, GarnetMessageEncoder.INSTANCE);
        protoEncoderConfig.register(GingerMessage.class, GingerMessageEncoder.INSTANCE);
        protoEncoderConfig.register(GraniteMessage.class, GraniteMessageEncoder.INSTANCE);
        protoEncoderConfig.register(HazelMessage.class, HazelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(HeatherMessage.class, HeatherMessageEncoder.INSTANCE);
        protoEncoderConfig.register(HollyMessage.class, HollyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(IndigoMessage.class, IndigoMessageEncoder.INSTANCE);
        protoEncoderConfig.register(IrisMessage.class, IrisMessageEncoder.INSTANCE);
        protoEncoderConfig.register(IvoryMessage.class, IvoryMessageEncoder.INSTANCE);
        protoEncoderConfig.register(JadeMessage.class, JadeMessageEncoder.INSTANCE);
        protoEncoderConfig.register(JasmineMessage.class, JasmineMessageEncoder.INSTANCE);
        // Not every key is a `...Message` class. `FocusScoreCalculator`, `RequestFactory`,
        // `CipherProvider` and others further down are registered in exactly the same way, each
        // with its own `...Encoder.INSTANCE`.
        protoEncoderConfig.register(FocusScoreCalculator.class, FocusScoreCalculatorEncoder.INSTANCE);
        protoEncoderConfig.register(JuniperMessage.class, JuniperMessageEncoder.INSTANCE);
        protoEncoderConfig.register(KelpMessage.class, KelpMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LaurelMessage.class, LaurelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LavaMessage.class, LavaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LilacMessage.class, LilacMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LilyMessage.class, LilyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LinenMessage.class, LinenMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LotusMessage.class, LotusMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MagnoliaMessage.class, MagnoliaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MapleMessage.class, MapleMessageEncoder.INSTANCE);
        // The key class and its encoder are paired by name on each line. Renaming one side without
        // the other breaks compilation here, not at runtime.
        protoEncoderConfig.register(RequestFactory.class, RequestFactoryEncoder.INSTANCE);
        protoEncoderConfig.register(MarbleMessage.class, MarbleMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MeadowMessage.class, MeadowMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MintMessage.class, MintMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CipherProvider.class, CipherProviderEncoder.INSTANCE);
        protoEncoderConfig.register(MossMessage.class, MossMessageEncoder.INSTANCE);
        protoEncoderConfig.register(NutmegMessage.class, NutmegMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OakMessage.class, OakMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OliveMessage.class, OliveMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OnyxMessage.class, OnyxMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OpalMessage.class, OpalMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OrchidMessage.class, OrchidMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PearlMessage.class, PearlMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PepperMessage.class, PepperMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PineMessage.class, PineMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PlumMessage.class, PlumMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PoppyMessage.class, PoppyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(QuartzMessage.class, QuartzMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RavenMessage.class, RavenMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ReedMessage.class, ReedMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RoseMessage.class, RoseMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RubyMessage.class, RubyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SaffronMessage.class, SaffronMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SageMessage.class, SageMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SandMessage.class, SandMessageEncoder.INSTANCE);
        // The order of the lines is not alphabetical throughout: a second run of entries starting
        // at `AcornMessage` follows the first one. So the position of an entry says nothing about
        // its name.
        protoEncoderConfig.register(PlaceholderFormatter.class, PlaceholderFormatterEncoder.INSTANCE);
        protoEncoderConfig.register(SapphireMessage.class, SapphireMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SlateMessage.class, SlateMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SpruceMessage.class, SpruceMessageEncoder.INSTANCE);
        protoEncoderConfig.register(StoneMessage.class, StoneMessageEncoder.INSTANCE);
        protoEncoderConfig.register(TeakMessage.class, TeakMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ThymeMessage.class, ThymeMessageEncoder.INSTANCE);
        protoEncoderConfig.register(TopazMessage.class, TopazMessageEncoder.INSTANCE);
        protoEncoderConfig.register(TulipMessage.class, TulipMessageEncoder.INSTANCE);
        protoEncoderConfig.register(UmberMessage.class, UmberMessageEncoder.INSTANCE);
        protoEncoderConfig.register(VelvetMessage.class, VelvetMessageEncoder.INSTANCE);
        protoEncoderConfig.register(VioletMessage.class, VioletMessageEncoder.INSTANCE);
        protoEncoderConfig.register(WalnutMessage.class, WalnutMessageEncoder.INSTANCE);
        protoEncoderConfig.register(WillowMessage.class, WillowMessageEncoder.INSTANCE);
        protoEncoderConfig.register(WheatMessage.class, WheatMessageEncoder.INSTANCE);
        protoEncoderConfig.register(YarrowMessage.class, YarrowMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ZincMessage.class, ZincMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AcornMessage.class, AcornMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AlderMessage.class, AlderMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AniseMessage.class, AniseMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AshMessage.class, AshMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BambooMessage.class, BambooMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BerylMessage.class, BerylMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BronzeMessage.class, BronzeMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CanyonMessage.class, CanyonMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CinderMessage.class, CinderMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CitronMessage.class, CitronMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CocoaMessage.class, CocoaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CrimsonMessage.class, CrimsonMessageEncoder.INSTANCE);
        protoEncoderConfig.register(DuneMessage.class, DuneMessageEncoder.INSTANCE);
        protoEncoderConfig.register(EmberMessage.class, EmberMessageEncoder.INSTANCE);
        protoEncoderConfig.register(FjordMessage.class, FjordMessageEncoder.INSTANCE);
        protoEncoderConfig.register(FrostMessage.class, FrostMessageEncoder.INSTANCE);
        protoEncoderConfig.register(GlacierMessage.class, GlacierMessageEncoder.INSTANCE);
        protoEncoderConfig.register(HarborMessage.class, HarborMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CjkCharUtil.class, CjkCharUtilEncoder.INSTANCE);
        protoEncoderConfig.register(HeronMessage.class, HeronMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ViewTagCleaner.class, ViewTagCleanerEncoder.INSTANCE);
        protoEncoderConfig.register(LagoonMessage.class, LagoonMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AppInstanceHelper.class, AppInstanceHelperEncoder.INSTANCE);
        protoEncoderConfig.register(LichenMessage.class, LichenMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MarshMessage.class, MarshMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MesaMessage.class, MesaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MicaMessage.class, MicaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(NickelMessage.class, NickelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(OchreMessage.class, OchreMessageEncoder.INSTANCE);
        protoEncoderConfig.register(PebbleMessage.class, PebbleMessageEncoder.INSTANCE);
        // `PrairieMessage` is the one key here brought in by an import from the `core` package.
        // The other class names are used unqualified with no import of their own.
        protoEncoderConfig.register(PrairieMessage.class, PrairieMessageEncoder.INSTANCE);
        protoEncoderConfig.register(QuillMessage.class, QuillMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RidgeMessage.class, RidgeMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RiverMessage.class, RiverMessageEncoder.INSTANCE);
        protoEncoderConfig.register(RussetMessage.class, RussetMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SableMessage.class, SableMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SiennaMessage.class, SiennaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SorrelMessage.class, SorrelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(SummitMessage.class, SummitMessageEncoder.INSTANCE);
        protoEncoderConfig.register(TansyMessage.class, TansyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ThistleMessage.class, ThistleMessageEncoder.INSTANCE);
        protoEncoderConfig.register(TundraMessage.class, TundraMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ValleyMessage.class, ValleyMessageEncoder.INSTANCE);
        protoEncoderConfig.register(VineMessage.class, VineMessageEncoder.INSTANCE);
        protoEncoderConfig.register(WrenMessage.class, WrenMessageEncoder.INSTANCE);
        protoEncoderConfig.register(YewMessage.class, YewMessageEncoder.INSTANCE);
        protoEncoderConfig.register(ZephyrMessage.class, ZephyrMessageEncoder.INSTANCE);
        protoEncoderConfig.register(AgateMessage.class, AgateMessageEncoder.INSTANCE);
        protoEncoderConfig.register(BrambleMessage.class, BrambleMessageEncoder.INSTANCE);
        protoEncoderConfig.register(CactusMessage.class, CactusMessageEncoder.INSTANCE);
        protoEncoderConfig.register(DeltaMessage.class, DeltaMessageEncoder.INSTANCE);
        protoEncoderConfig.register(FalconMessage.class, FalconMessageEncoder.INSTANCE);
        protoEncoderConfig.register(GravelMessage.class, GravelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(HemlockMessage.class, HemlockMessageEncoder.INSTANCE);
        protoEncoderConfig.register(IslandMessage.class, IslandMessageEncoder.INSTANCE);
        protoEncoderConfig.register(JasperMessage.class, JasperMessageEncoder.INSTANCE);
        protoEncoderConfig.register(KestrelMessage.class, KestrelMessageEncoder.INSTANCE);
        protoEncoderConfig.register(LanternMessage.class, LanternMessageEncoder.INSTANCE);
        protoEncoderConfig.register(MangoMessage.class, MangoMessageEncoder.INSTANCE);
        protoEncoderConfig.register(NectarMessage.class, NectarMessageEncoder.INSTANCE);
        // The last registration. When this method returns, the config holds every pair above, and
        // this method has changed no state inside `EncoderRegistry` itself.
        protoEncoderConfig.register(OrbitMessage.class, OrbitMessageEncoder.INSTANCE);
    }

    /**
     * Implements `PayloadTransform`, so transport code can call this without knowing which `kind`
     * it holds.
     */
    @Override
    public Object apply(Object o) {
        // Switches on the instance's `kind`. Case 2 and every other value, including 0, 1 and 3,
        // run the same cast. For example, `KIND_1.apply(bytes)` and `KIND_2.apply(bytes)` return
        // the same array object.
        switch (kind) {
            case 2:
                // The cast neither copies nor converts anything. The same array reference is
                // returned, so the caller and any later step share its contents. A null input
                // passes the cast and comes back as null.
                return (byte[]) o;
            default:
                // Any non-null input that is not a `byte[]` makes this cast throw
                // `ClassCastException`. For example, passing a `String` fails here instead of
                // being converted.
                return (byte[]) o;
        }
    }
}
