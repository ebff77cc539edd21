/*
 * configure calls registerEncoder on the given ProtoEncoderConfig once for each of 124 model
 * classes, and apply returns its argument cast to byte[]. Instances differ only in kind, which
 * configure never reads and which changes nothing in apply, so every instance registers the
 * identical mapping and transforms identically. The kind 0 shared instance is made by
 * ensureSharedInstance under the class lock, while kinds 1 to 3 are built when the class
 * initializes.
 */
package app.protobuf;

import app.config.GmsModuleConfig;
import app.encoding.ProtoEncoderConfig;
import app.errors.ThrowableMapping;
import app.function.Transform;
import app.info.ClientInfo;
import app.stage.SegmentationStage;

/**
 * Registers the encoder for each model class, and doubles as a byte[] Transform chosen by kind.
 */
public final class EncoderRegistry implements Transform {
    /**
     * Created on demand by ensureSharedInstance with kind 0.
     */
    public static EncoderRegistry sharedInstance;
    /**
     * Fixed shared instances for kinds 1 to 3. In apply every kind behaves the same.
     */
    public static final EncoderRegistry KIND_ONE = new EncoderRegistry(1);
    public static final EncoderRegistry KIND_TWO = new EncoderRegistry(2);
    public static final EncoderRegistry KIND_THREE = new EncoderRegistry(3);
    /**
     * Set once by the public constructor, which accepts any int, so nothing stops two instances
     * from sharing a kind.
     */
    public final int kind;

    public EncoderRegistry(int i) {
        this.kind = i;
    }

    /**
     * Synchronized, so concurrent callers create at most one shared instance.
     */
    public static synchronized void ensureSharedInstance() {
        // This class never resets sharedInstance, so after the first call every later call finds
        // it set and does nothing.
        if (sharedInstance == null) {
            sharedInstance = new EncoderRegistry(0);
        }
    }

    /**
     * Maps each model class to the encoder the writer uses for it. A class left out of this list
     * has no encoder here.
     */
    public void configure(ProtoEncoderConfig writer) {
        // No encoder is constructed here: each call passes whatever that encoder class's static
        // INSTANCE field holds at the time. The keys from here to the end are all distinct, so no
        // call in this method registers a class a second time.
        writer.registerEncoder(CameraUpdate.class, MediaSet.INSTANCE);
        writer.registerEncoder(EventLogStorage.class, EventLogStorageEncoder.INSTANCE);
        // The pairing is whatever this line passes, not what the names suggest: TimerManager
        // values go to SortDirection.INSTANCE, and several later lines pair classes with encoders
        // of unrelated names in the same way.
        writer.registerEncoder(TimerManager.class, SortDirection.INSTANCE);
        writer.registerEncoder(FLEncoder.class, MediaFlags.INSTANCE);
        writer.registerEncoder(SimpleLoggingEncoder.class, SortKey.INSTANCE);
        writer.registerEncoder(OkHttpClientTransport.class, SortOrder.INSTANCE);
        writer.registerEncoder(Razeencoder.class, ViewScrollHelper.INSTANCE);
        writer.registerEncoder(DoJob.class, KeyExtractor.INSTANCE);
        writer.registerEncoder(FeatureFlagsRegistry.class, BaseMediaFilter.INSTANCE);
        writer.registerEncoder(NanoEncoder.class, NanoEncoderWriter.INSTANCE);
        writer.registerEncoder(ProviderRegistration.class, ProviderRegistrationEncoder.INSTANCE);
        writer.registerEncoder(EncoderStringCache.class, EncoderStringCacheWriter.INSTANCE);
        writer.registerEncoder(LogEventDropped.class, DeferredScrollTask.INSTANCE);
        writer.registerEncoder(VoidEncoder.class, VoidEncoderWriter.INSTANCE);
        writer.registerEncoder(NanoPBEncoder.class, NanoPBEncoderWriter.INSTANCE);
        writer.registerEncoder(NanoEncoderDecoder.class, NanoEncoderDecoderWriter.INSTANCE);
        // StrictEncoder throws on every encode, so encoding a LogEvent through this writer always
        // fails.
        writer.registerEncoder(LogEvent.class, StrictEncoder.INSTANCE);
        writer.registerEncoder(Intervals.class, IntervalsEncoder.INSTANCE);
        writer.registerEncoder(ValidationRecord.class, ValidationRecordEncoder.INSTANCE);
        writer.registerEncoder(NanoRecord.class, NanoRecordEncoder.INSTANCE);
        writer.registerEncoder(NanoCodecRecord.class, DeepNestedEncoder.INSTANCE);
        writer.registerEncoder(GDTEvent.class, GDTEventEncoder.INSTANCE);
        writer.registerEncoder(RegistryEntry.class, StubEncoder.INSTANCE);
        // ClientInfo is one of four keys named by an import, with SegmentationStage,
        // GmsModuleConfig and ThrowableMapping; moving one of those classes means updating the
        // import, not this line.
        writer.registerEncoder(ClientInfo.class, ClientInfoEncoder.INSTANCE);
        writer.registerEncoder(HttpRequest.class, HttpRequestEncoder.INSTANCE);
        writer.registerEncoder(ByteString.class, ByteStringEncoder.INSTANCE);
        writer.registerEncoder(DefaultIntegrityToken.class, DefaultIntegrityTokenEncoder.INSTANCE);
        writer.registerEncoder(NamedLatLngBounds.class, NamedLatLngBoundsEncoder.INSTANCE);
        writer.registerEncoder(SubCache.class, PathPredicate.INSTANCE);
        writer.registerEncoder(ParseError.class, ParseErrorEncoder.INSTANCE);
        writer.registerEncoder(ObjectVariableInfo.class, PredicateFilter.INSTANCE);
        writer.registerEncoder(LastPhysicalDate.class, NestedNullSafeEncoder.INSTANCE);
        writer.registerEncoder(NullValueError.class, NullValueErrorEncoder.INSTANCE);
        writer.registerEncoder(ConfigSnapshot.class, ConfigSnapshotEncoder.INSTANCE);
        writer.registerEncoder(ConfigChange.class, ConfigChangeEncoder.INSTANCE);
        writer.registerEncoder(TransportSession.class, TransportSessionEncoder.INSTANCE);
        writer.registerEncoder(ClientTokenHash.class, ClientTokenHashEncoder.INSTANCE);
        writer.registerEncoder(SpeedLimiter.class, SpeedLimiterEncoder.INSTANCE);
        writer.registerEncoder(AutoUpdateOptions.class, AutoUpdateOptionsEncoder.INSTANCE);
        writer.registerEncoder(ViewUtils.class, ViewUtilsEncoder.INSTANCE);
        writer.registerEncoder(AvcCapabilities.class, AvcCapabilitiesEncoder.INSTANCE);
        writer.registerEncoder(PackageConstraints.class, PackageConstraintsEncoder.INSTANCE);
        writer.registerEncoder(FeatureFlags.class, FeatureFlagsEncoder.INSTANCE);
        writer.registerEncoder(EventHoldingTable.class, EventHoldingTableEncoder.INSTANCE);
        writer.registerEncoder(ChunkedRequestBodyWriter.class, ChunkedRequestBodyWriterEncoder.INSTANCE);
        writer.registerEncoder(TransportCollection.class, LayoutMode.INSTANCE);
        writer.registerEncoder(TrustedProtocol.class, MediaKey.INSTANCE);
        writer.registerEncoder(RequestFailureReason.class, SortComparator.INSTANCE);
        writer.registerEncoder(Font.class, FaceSettings.INSTANCE);
        writer.registerEncoder(ObjectPools.class, ObjectPoolsEncoder.INSTANCE);
        writer.registerEncoder(AssetExporter.class, MediaManager.INSTANCE);
        writer.registerEncoder(GifEncoder.class, GifEncoderWriter.INSTANCE);
        writer.registerEncoder(ResourceUsage.class, ResourceUsageEncoder.INSTANCE);
        writer.registerEncoder(GmsConfigEncoders.class, GmsConfigEncodersWriter.INSTANCE);
        writer.registerEncoder(ScanResult.class, ScanResultEncoder.INSTANCE);
        writer.registerEncoder(PhenotypeConstants.class, PhenotypeConstantsEncoder.INSTANCE);
        writer.registerEncoder(SharedPrefConfigFileEncoders.class, BoundedCache.INSTANCE);
        writer.registerEncoder(MessageInflater.class, FaceDetectionEvent.INSTANCE);
        writer.registerEncoder(ConfigDefaults.class, NestedEncoder.INSTANCE);
        writer.registerEncoder(Base16Encoder.class, Base16EncoderWriter.INSTANCE);
        writer.registerEncoder(RuntimeResult.class, RuntimeResultEncoder.INSTANCE);
        writer.registerEncoder(DefaultConsentItemDataEncoding.class, DefaultConsentItemDataEncodingWriter.INSTANCE);
        writer.registerEncoder(PickerModel.class, MediaItemProvider.INSTANCE);
        writer.registerEncoder(DependencyMeta.class, MediaStoreSource.INSTANCE);
        writer.registerEncoder(ClusterLabelImage.class, SegmentationProcessor.INSTANCE);
        writer.registerEncoder(JobResult.class, JobResultEncoder.INSTANCE);
        writer.registerEncoder(EventLogFileProducer.class, EventLogFileProducerEncoder.INSTANCE);
        writer.registerEncoder(AutoPatchState.class, ServiceKey.INSTANCE);
        writer.registerEncoder(SuggestionList.class, SuggestionListEncoder.INSTANCE);
        writer.registerEncoder(EventSerializer.class, MediaCreateCallback.INSTANCE);
        writer.registerEncoder(ErrorClassifier.class, ErrorClassifierEncoder.INSTANCE);
        writer.registerEncoder(EventBusOperations.class, MediaOperationCallback.INSTANCE);
        writer.registerEncoder(SentTransportFactory.class, SentTransportFactoryEncoder.INSTANCE);
        writer.registerEncoder(CompressionAlgorithm.class, CompressionAlgorithmEncoder.INSTANCE);
        // java.util.function is not imported, so this key is not the JDK's LongConsumer interface
        // even though the names match.
        writer.registerEncoder(LongConsumer.class, LongConsumerEncoder.INSTANCE);
        writer.registerEncoder(TimingEncoders.class, DeepNullSafeEncoder.INSTANCE);
        writer.registerEncoder(TransportWrapper.class, AnalysisState.INSTANCE);
        writer.registerEncoder(EventCapture.class, EventCaptureEncoder.INSTANCE);
        writer.registerEncoder(HttpHeaders.class, ElementHolder.INSTANCE);
        writer.registerEncoder(SegmentationStage.class, SegmentationStageEncoder.INSTANCE);
        writer.registerEncoder(ModelType.class, ModelTypeEncoder.INSTANCE);
        writer.registerEncoder(PseudonymousIdEncoder.class, PseudonymousIdEncoderWriter.INSTANCE);
        writer.registerEncoder(DropReason.class, NullSafeEncoder.INSTANCE);
        writer.registerEncoder(LastResetEncoder.class, MediaItem.INSTANCE);
        writer.registerEncoder(SuggestionClusterAdapter.class, SuggestionClusterAdapterEncoder.INSTANCE);
        writer.registerEncoder(ResultTallies.class, ResultTalliesEncoder.INSTANCE);
        writer.registerEncoder(SegmentationStep.class, SegmentationStepEncoder.INSTANCE);
        writer.registerEncoder(OnDeviceTranslationImpl.class, OnDeviceTranslationImplEncoder.INSTANCE);
        writer.registerEncoder(CameraUpdateFactory.class, CameraUpdateFactoryEncoder.INSTANCE);
        writer.registerEncoder(ClearcutLogger.class, ClearcutLoggerEncoder.INSTANCE);
        writer.registerEncoder(ClientLoggingEndpoint.class, ClientLoggingEndpointEncoder.INSTANCE);
        writer.registerEncoder(EventDeduplication.class, EventDeduplicationEncoder.INSTANCE);
        writer.registerEncoder(NameRecord.class, NameRecordEncoder.INSTANCE);
        writer.registerEncoder(GmsModuleConfig.class, GmsModuleConfigEncoder.INSTANCE);
        writer.registerEncoder(FlatOrder.class, FilterSetting.INSTANCE);
        writer.registerEncoder(TrustedAppsProvider.class, TrustedAppsProviderEncoder.INSTANCE);
        writer.registerEncoder(ViewRenderer.class, ViewRendererEncoder.INSTANCE);
        writer.registerEncoder(ClearcutConfigs.class, MediaSetFilter.INSTANCE);
        writer.registerEncoder(EventDataMapper.class, EventDataMapperEncoder.INSTANCE);
        writer.registerEncoder(ThrowableMapping.class, ThrowableMappingEncoder.INSTANCE);
        writer.registerEncoder(PersonImpl.class, NavigationClickListener.INSTANCE);
        writer.registerEncoder(DeviceState.class, PhotoView.INSTANCE);
        writer.registerEncoder(UtcTimesProcessor.class, UtcTimesProcessorEncoder.INSTANCE);
        writer.registerEncoder(ClusterLabelClassification.class, ClusterLabelClassificationEncoder.INSTANCE);
        writer.registerEncoder(EventPackagingResult.class, ImageItem.INSTANCE);
        writer.registerEncoder(EventQueuor.class, EventQueuorEncoder.INSTANCE);
        writer.registerEncoder(DelayedErrorParcelInputStream.class, DelayedErrorParcelInputStreamEncoder.INSTANCE);
        writer.registerEncoder(EventFrequencyTracker.class, EventFrequencyTrackerEncoder.INSTANCE);
        writer.registerEncoder(LenientParcelObserver.class, LenientParcelObserverEncoder.INSTANCE);
        writer.registerEncoder(TokenAvailability.class, TokenAvailabilityEncoder.INSTANCE);
        writer.registerEncoder(PrecomputationContext.class, PrecomputationContextEncoder.INSTANCE);
        writer.registerEncoder(ConstellationRetriever.class, MediaFlag.INSTANCE);
        writer.registerEncoder(InflatedMessage.class, InflatedMessageEncoder.INSTANCE);
        writer.registerEncoder(UsageSummary.class, FragmentResources.INSTANCE);
        writer.registerEncoder(PayloadExtension.class, PayloadExtensionEncoder.INSTANCE);
        writer.registerEncoder(PlayGamesImpl.class, PlayGamesImplEncoder.INSTANCE);
        writer.registerEncoder(GamesClientImpl.class, GamesClientImplEncoder.INSTANCE);
        writer.registerEncoder(PendingResultUtil.class, PendingResultUtilEncoder.INSTANCE);
        writer.registerEncoder(ValidationSummaryEncoder.class, AnalysisMode.INSTANCE);
        writer.registerEncoder(LazyParcelInputStream.class, LazyParcelInputStreamEncoder.INSTANCE);
        writer.registerEncoder(ExternalExposureBackendResponseScheduler.class, ExternalExposureBackendResponseSchedulerEncoder.INSTANCE);
        writer.registerEncoder(DetectorSummary.class, MediaBatchUpdate.INSTANCE);
    }

    @Override
    public Object apply(Object o) {
        switch (kind) {
            case 2:
                return (byte[]) o;
            default:
                return (byte[]) o;
        }
    }
}
