/*
 * Plain holder of six nullable Long fields, each null until assigned.
 */
package app.protobuf;

public final class TimestampHolder {
    public Long createdAt;
    public Long updatedAt;
    public Long startedAt;
    public Long endedAt;
    public Long pausedAt;
    public Long resumedAt;
}
