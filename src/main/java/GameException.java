/**
 * Checked exception that keeps only its message text, returned by getMessage.
 */
final class GameException extends Exception {
	private String message;

	GameException(MahjongRound round, String message) {
		this.message = message;
	}

	public final String getMessage() {
		return message;
	}
}
