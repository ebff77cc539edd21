package audio;

/**
 * What AudioFocusListener drives for a player when audio focus changes (kinds other than 0): the
 * focus state it records, the play/pause command it runs (1 play, 0 pause, -1 stop) and giving the
 * focus up.
 */
public interface AudioFocusController {
    void setFocusState(int state);

    void executePlayerCommand(int command);

    void abandonFocus();
}
