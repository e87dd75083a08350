// Stand-in for the phone app that drives the box. "find" broadcasts findZtvService to UDP port
// 6001 and prints the answer that comes to port 12001; "send JSON" sends one command over TCP to
// 127.0.0.1:4505, wrapped in one character at each end as TCPServer expects, and prints any answer.
// Run inside the test namespace: ./netns.sh java stubs/devices/Phone.java find | send JSON
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class Phone {
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        if (args.length == 2 && args[0].equals("send")) {
            try (Socket socket = new Socket("127.0.0.1", 4505)) {
                socket.getOutputStream().write(("#" + args[1] + "#\n").getBytes(StandardCharsets.UTF_8));
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[phone] answer " + line);
                }
            }
            System.out.println("[phone] sent " + args[1]);
        } else if (args.length == 1 && args[0].equals("find")) {
            find();
        } else {
            System.out.println("usage: find | send JSON");
        }
    }

    private static void find() throws Exception {
        InterfaceAddress eth0 = NetworkInterface.getByName("eth0").getInterfaceAddresses().stream()
                .filter(address -> address.getBroadcast() != null).findFirst().get();
        DatagramSocket socket = null;
        // The box's own ESP search uses port 12001 too while it runs: wait for it.
        for (int i = 0; socket == null; i++) {
            try {
                socket = new DatagramSocket(12001);
            } catch (BindException busy) {
                if (i == 60) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
        try {
            socket.setBroadcast(true);
            socket.setSoTimeout(500);
            byte[] find = "findZtvService".getBytes(StandardCharsets.UTF_8);
            DatagramPacket answer = new DatagramPacket(new byte[500], 500);
            for (int i = 0; i < 10; i++) {
                socket.send(new DatagramPacket(find, find.length, eth0.getBroadcast(), 6001));
                try {
                    socket.receive(answer);
                    System.out.println("[phone] found " + new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8)
                            + " at " + answer.getAddress().getHostAddress());
                    return;
                } catch (SocketTimeoutException notYet) {
                    // the box reopens its socket every half second
                }
            }
            System.out.println("[phone] no answer");
        } finally {
            socket.close();
        }
    }
}
