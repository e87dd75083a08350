// Stand-in for the ESP infrared blaster, a device that isn't here. It answers the app's UDP frames
// on port 8888, findESP each time and infoESP at most once every 10 seconds (a device slow to
// answer, so there is time to type its token), with "<token>\t<6 MAC bytes>" + END_FRAME, and
// prints each framed command that the app sends to its TCP port 8888.
// Run inside the test namespace: ./netns.sh java stubs/devices/EspDevice.java TOKEN MAC
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class EspDevice {
    private static final byte START_FRAME = 0x01;
    private static final byte END_FRAME = 0x04;
    private static final byte DELIMITER_FRAME = 0x09;
    private static final int PORT = 8888;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        String token = args[0];
        String[] parts = args[1].split(":");
        byte[] reply = new byte[token.length() + 8];
        System.arraycopy(token.getBytes(StandardCharsets.UTF_8), 0, reply, 0, token.length());
        reply[token.length()] = DELIMITER_FRAME;
        for (int i = 0; i < 6; i++) {
            byte b = (byte) Integer.parseInt(parts[i], 16);
            if (b == END_FRAME || b == DELIMITER_FRAME) {
                throw new IllegalArgumentException("a MAC byte may not be 04 or 09");
            }
            reply[token.length() + 1 + i] = b;
        }
        reply[reply.length - 1] = END_FRAME;
        System.out.println("[esp] token " + token + ", MAC " + args[1]);

        Thread commands = new Thread(() -> {
            try (ServerSocket server = new ServerSocket(PORT)) {
                while (true) {
                    try (Socket client = server.accept(); InputStream in = client.getInputStream()) {
                        String frame = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        boolean framed = frame.length() >= 2 && frame.charAt(0) == START_FRAME
                                && frame.charAt(frame.length() - 1) == END_FRAME;
                        System.out.println("[esp] command " + (framed ? "" : "(unframed) ")
                                + frame.replace(String.valueOf((char) START_FRAME), "")
                                .replace(String.valueOf((char) END_FRAME), "").replace("\t", "\\t"));
                    }
                }
            } catch (Exception e) {
                System.out.println("[esp] TCP: " + e);
            }
        });
        commands.setDaemon(true);
        commands.start();

        long lastInfo = 0;
        try (DatagramSocket socket = new DatagramSocket(PORT)) {
            byte[] buffer = new byte[100];
            while (true) {
                DatagramPacket request = new DatagramPacket(buffer, buffer.length);
                socket.receive(request);
                String text = new String(buffer, 0, request.getLength(), StandardCharsets.UTF_8).trim();
                boolean answer = text.contains("findESP");
                if (text.contains("infoESP") && System.currentTimeMillis() - lastInfo >= 10000) {
                    lastInfo = System.currentTimeMillis();
                    answer = true;
                }
                if (answer) {
                    socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
                }
                System.out.println("[esp] " + text + " from " + request.getSocketAddress() + (answer ? ", answered" : ""));
            }
        }
    }
}
